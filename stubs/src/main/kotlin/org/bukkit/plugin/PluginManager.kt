// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.plugin

import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.permissions.Permission
import org.bukkit.plugin.java.JavaPlugin
import java.lang.reflect.Method

class PluginDescriptionFile(val name: String, val version: String, val main: String)

class PluginManager {
    internal val plugins = mutableListOf<JavaPlugin>()
    private val permissions = mutableMapOf<String, Permission>()
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    /**
     * Names are case-sensitive here; Bukkit lower-cases permission names when adding and looking
     * them up.
     */
    fun getPermission(name: String) = permissions[name]

    fun addPermission(perm: Permission) {
        require(permissions.putIfAbsent(perm.name, perm) == null) { "${perm.name} is already defined" }
    }

    fun removePermission(perm: Permission) {
        permissions.remove(perm.name)
    }

    /** Player.hasPermission resolves defaults and children on each check, so nothing is cached. */
    fun recalculatePermissionDefaults(perm: Permission) {}

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }
            .forEach { handlers += listener to it }
    }

    fun callEvent(event: Event) = handlers.filter { (_, method) -> method.parameterTypes[0].isInstance(event) }
        .forEach { (listener, method) -> method.invoke(listener, event) }

    /**
     * Listeners stay registered, where Bukkit's disablePlugin unregisters the plug-in's handlers.
     */
    fun disablePlugin(plugin: JavaPlugin) {
        if (plugins.remove(plugin)) plugin.onDisable()
    }
}

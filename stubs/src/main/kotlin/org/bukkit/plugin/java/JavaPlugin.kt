// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.plugin.java

import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.PluginDescriptionFile
import java.io.File
import java.util.logging.Logger

/** The stand-in server sets these before onEnable. */
abstract class JavaPlugin {
    lateinit var server: Server
        internal set
    lateinit var description: PluginDescriptionFile
        internal set
    lateinit var dataFolder: File
        internal set
    lateinit var logger: Logger
        internal set
    internal val commands = mutableMapOf<String, PluginCommand>()

    /**
     * Exact map lookup here; Bukkit lowercases the name and asks the server.
     */
    fun getCommand(name: String) = commands[name]

    open fun onEnable() {}

    open fun onDisable() {}
}

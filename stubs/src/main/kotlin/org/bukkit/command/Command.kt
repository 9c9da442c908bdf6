// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.command

interface CommandSender {
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<String>): List<String>?
}

abstract class Command(val name: String)

class PluginCommand(name: String) : Command(name) {
    private var executor: CommandExecutor? = null
    var tabCompleter: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    /**
     * Skips the permission check and usage message Bukkit's PluginCommand applies around the
     * executor.
     */
    fun execute(sender: CommandSender, label: String, args: Array<String>) =
        executor?.onCommand(sender, this, label, args) ?: false

    fun tabComplete(sender: CommandSender, alias: String, args: Array<String>) =
        tabCompleter?.onTabComplete(sender, this, alias, args) ?: emptyList()
}

/*
 * Completes /kit: the first argument from the four subcommands, the second from kitManager's names
 * only after edit, load or delete in any case, each list filtered by the word being typed,
 * ignoring case.
 */
package de.telvivo.kit.commands

import de.telvivo.kit.managers.KitManager
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter

/**
 * Vervollständigt /kit: zuerst die Unterbefehle, nach edit, load und delete die Kit-Namen.
 */
class KitTabCompleter(private val kitManager: KitManager) : TabCompleter {

    override fun onTabComplete(
        sender:  CommandSender,
        command: Command,
        label:   String,
        args:    Array<String>
    ): List<String> {
        val options = when {
            args.size == 1 -> listOf("create", "edit", "load", "delete")
            args.size == 2 && args[0].lowercase() in listOf("edit", "load", "delete") -> kitManager.getNames()
            else -> emptyList()
        }
        // With no arguments the list is empty, so args.last() is never evaluated.
        return options.filter { it.startsWith(args.last(), ignoreCase = true) }
    }
}

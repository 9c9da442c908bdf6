// Stand-in for the Minecraft server, which no registry here serves: it loads plug-ins through their
// plugin.yml, joins one player and reads typed lines as its console (see the README).
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissionDefault
import org.bukkit.plugin.PluginDescriptionFile
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** A server in [dir]; everything it and its plug-ins say goes to [out]. */
class Server(private val dir: File, private val out: PrintStream) {
    val pluginManager = PluginManager()
    private val player = Player(out)
    private val console = object : CommandSender {
        override fun sendMessage(message: String) = out.println(message)
        override fun hasPermission(name: String) = true
    }

    init {
        Bukkit.server = this
    }

    /** Loads every plug-in jar in plugins/. */
    fun start() = File(dir, "plugins").listFiles { f -> f.extension == "jar" }?.forEach {
        load(URLClassLoader(arrayOf(it.toURI().toURL()), javaClass.classLoader))
    }

    /** Loads and enables the plug-in whose plugin.yml [loader] holds. */
    @Suppress("UNCHECKED_CAST")
    fun load(loader: ClassLoader) {
        val yml = loader.getResourceAsStream("plugin.yml").use { Yaml().load<Map<String, Any?>>(it) }
        val name = yml["name"] as String
        val plugin = loader.loadClass(yml["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.description = PluginDescriptionFile(name, yml["version"].toString(), yml["main"] as String)
        plugin.dataFolder = File(dir, "plugins/$name")
        plugin.logger = Logger.getAnonymousLogger().apply {
            useParentHandlers = false
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) = out.println("[${record.level}] [$name] ${record.message}")
                override fun flush() {}
                override fun close() {}
            })
        }
        (yml["commands"] as Map<String, Any?>?)?.keys?.forEach { plugin.commands[it] = PluginCommand(it) }
        (yml["permissions"] as Map<String, Map<String, Any?>>?)?.forEach { (node, p) ->
            pluginManager.addPermission(Permission(
                node, "${p["description"]}", PermissionDefault.valueOf("${p["default"] ?: "op"}".uppercase()), mutableMapOf()
            ))
        }
        pluginManager.plugins += plugin
        // Enables each plug-in as soon as it is loaded, where Bukkit loads all plug-ins before
        // enabling any.
        plugin.onEnable()
    }

    fun stop() = pluginManager.plugins.toList().forEach(pluginManager::disablePlugin)

    /** Acts on one typed line, as the console reads them. */
    fun handle(line: String) {
        val words = line.split(" ")
        val args = words.drop(1)
        when (words[0]) {
            "console" -> command(line.substringAfter(' ')) { cmd, label, a -> cmd.execute(console, label, a) }
            "tab" -> command(line.substringAfter(' ')) { cmd, label, a -> out.println(cmd.tabComplete(player, label, a).joinToString(", ")) }
            "give" -> player.inventory.setItem(
                args.getOrNull(2)?.toInt() ?: player.inventory.firstEmpty(),
                ItemStack(Material.valueOf(args[0].uppercase()), args.getOrNull(1)?.toInt() ?: 1)
            )
            "op", "deop" -> player.isOp = words[0] == "op"
            "perm" -> player.granted += args[0]
            "inv" -> print(player.inventory)
            "view" -> player.view?.let { print(it.topInventory) }
            "click" -> click(args[0].toInt(), when (args.getOrNull(1)) {
                "right" -> ClickType.RIGHT
                "shift" -> ClickType.SHIFT_LEFT
                else -> ClickType.LEFT
            })
            "drag" -> drag(args.map(String::toInt))
            "close" -> player.closeInventory()
            else -> if (line.startsWith("/")) command(line) { cmd, label, a -> cmd.execute(player, label, a) }
                    else out.println("Unknown line: $line")
        }
    }

    private fun command(line: String, run: (PluginCommand, String, Array<String>) -> Unit) {
        val words = line.removePrefix("/").split(" ")
        val command = pluginManager.plugins.firstNotNullOfOrNull { it.getCommand(words[0].lowercase()) }
            ?: return out.println("Unknown command: ${words[0]}")
        run(command, words[0], words.drop(1).toTypedArray())
    }

    private fun print(inventory: Inventory) {
        out.println(inventory.title)
        inventory.contents.forEachIndexed { i, item -> if (item != null) out.println("$i: ${item.type} × ${item.amount}") }
        player.cursor?.let { out.println("cursor: ${it.type} × ${it.amount}") }
    }

    /** Left takes, places, merges or swaps; right takes half or places one; shift moves to the other inventory. */
    private fun click(rawSlot: Int, click: ClickType) {
        val view = player.view ?: return out.println("No inventory open.")
        val event = InventoryClickEvent(view, rawSlot, click)
        pluginManager.callEvent(event)
        if (event.isCancelled) return
        val slot = view.getItem(rawSlot)
        val cursor = player.cursor
        when {
            click == ClickType.SHIFT_LEFT -> {
                val to = if (rawSlot < view.topInventory.size) view.bottomInventory else view.topInventory
                // Moves the stack only into the first empty slot and never onto a matching stack,
                // as a real shift-click would; with no free slot nothing moves.
                val free = to.firstEmpty()
                if (slot != null && free >= 0) {
                    to.setItem(free, slot)
                    view.setItem(rawSlot, null)
                }
            }
            cursor == null && click == ClickType.RIGHT -> if (slot != null) {
                player.cursor = slot.clone().apply { amount -= amount / 2 }
                slot.amount /= 2
                if (slot.amount == 0) view.setItem(rawSlot, null)
            }
            cursor != null && (slot?.type ?: cursor.type) == cursor.type && (slot != null || click == ClickType.RIGHT) -> {
                val target = slot ?: cursor.clone().apply { amount = 0 }.also { view.setItem(rawSlot, it) }
                val moved = minOf(if (click == ClickType.RIGHT) 1 else cursor.amount, target.type.maxStackSize - target.amount)
                target.amount += moved
                cursor.amount -= moved
                if (cursor.amount == 0) player.cursor = null
            }
            else -> {
                view.setItem(rawSlot, cursor)
                player.cursor = slot
            }
        }
    }

    /** Spreads the cursor evenly over the slots that are empty or hold its type. */
    private fun drag(rawSlots: List<Int>) {
        val view = player.view ?: return out.println("No inventory open.")
        val cursor = player.cursor ?: return
        val slots = rawSlots.filter { (view.getItem(it)?.type ?: cursor.type) == cursor.type }
        val each = cursor.amount / slots.size.coerceAtLeast(1)
        if (each == 0) return
        val event = InventoryDragEvent(view, slots.toSet())
        pluginManager.callEvent(event)
        if (event.isCancelled) return
        slots.forEach { view.setItem(it, cursor.clone().apply { amount = each + (view.getItem(it)?.amount ?: 0) }) }
        cursor.amount -= each * slots.size
        if (cursor.amount == 0) player.cursor = null
    }
}

/** The console: runs in the working folder until `stop` or the end of input. */
fun main() {
    val server = Server(File("."), System.out)
    server.start()
    generateSequence(::readLine).takeWhile { it.trim() != "stop" }.forEach {
        try {
            server.handle(it)
        } catch (e: Exception) {
            println("Error: ${e.cause ?: e}")
        }
    }
    server.stop()
}

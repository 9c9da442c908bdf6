// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.entity

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.permissions.PermissionDefault
import java.io.PrintStream
import java.util.UUID

interface HumanEntity : CommandSender {
    val uniqueId: UUID
    val itemOnCursor: ItemStack
    fun setItemOnCursor(item: ItemStack?)
}

/** The stand-in server's one player; its messages go to [out]. */
class Player(private val out: PrintStream) : HumanEntity {
    override val uniqueId: UUID = UUID.randomUUID()
    val inventory = PlayerInventory()
    internal var cursor: ItemStack? = null
    internal var view: InventoryView? = null
    internal var isOp = false
    internal val granted = mutableSetOf<String>()

    override val itemOnCursor get() = cursor ?: ItemStack(Material.AIR)

    override fun setItemOnCursor(item: ItemStack?) {
        cursor = item?.takeUnless { it.type.isAir }
    }

    override fun sendMessage(message: String) = out.println(message)

    /** Granted nodes and their registered children, else the permission's default for [isOp]. */
    override fun hasPermission(name: String): Boolean {
        val manager = Bukkit.getPluginManager()
        val nodes = mutableSetOf<String>()
        fun grant(node: String) {
            // A child mapped to false is only skipped, so its default still applies, where Bukkit
            // denies it.
            if (nodes.add(node)) manager.getPermission(node)?.children?.forEach { (child, on) -> if (on) grant(child) }
        }
        granted.forEach(::grant)
        return name in nodes || (manager.getPermission(name)?.default ?: PermissionDefault.OP).getValue(isOp)
    }

    fun openInventory(inventory: Inventory): InventoryView {
        closeInventory()
        return InventoryView(this, inventory, this.inventory).also { view = it }
    }

    /** Fires the close event, then an item left on the cursor goes to the player's inventory. */
    fun closeInventory() {
        Bukkit.getPluginManager().callEvent(InventoryCloseEvent(view ?: return))
        view = null
        cursor?.let { inventory.setItem(inventory.firstEmpty(), it) }
        cursor = null
    }
}

// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Event
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack

/**
 * Bukkit has many more click types, such as number-key, drop and double click.
 */
enum class ClickType { LEFT, RIGHT, SHIFT_LEFT }

open class InventoryEvent(val view: InventoryView) : Event() {
    val inventory get() = view.topInventory
}

abstract class InventoryInteractEvent(view: InventoryView) : InventoryEvent(view) {
    var isCancelled = false
    val whoClicked: HumanEntity get() = view.player
}

class InventoryClickEvent(view: InventoryView, val rawSlot: Int, val click: ClickType) : InventoryInteractEvent(view) {
    val cursor: ItemStack? get() = view.player.cursor
    val currentItem get() = view.getItem(rawSlot)
}

class InventoryDragEvent(view: InventoryView, val rawSlots: Set<Int>) : InventoryInteractEvent(view)

class InventoryCloseEvent(view: InventoryView) : InventoryEvent(view) {
    val player: HumanEntity get() = view.player
}

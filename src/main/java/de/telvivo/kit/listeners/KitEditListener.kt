/*
 * Enforces the kit edit menu through Bukkit events. Clicks and drags are handled only when their
 * top inventory is the one in the player's EditSessionManager session, and anything but a plain
 * left click inside the kit slots is cancelled. On close the session ends and a cursor item
 * returns to the menu. The kit slots are then compared as a multiset with the session's original
 * items, and KitManager saves them only when the counts match.
 */
package de.telvivo.kit.listeners

import de.telvivo.kit.KitPlugin
import de.telvivo.kit.commands.KitCommand
import de.telvivo.kit.managers.EditSessionManager
import de.telvivo.kit.managers.KitManager
import de.telvivo.kit.models.Kit
import org.bukkit.entity.HumanEntity
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/**
 * Hält die Regeln des Menüs von /kit edit ein: Items dürfen in den Kit-Slots 0–40 verschoben,
 * aber nicht hinzugefügt, entfernt oder in der Menge geändert werden. Beim Schließen endet die
 * Sitzung, und die neue Anordnung wird gespeichert.
 */
class KitEditListener(
    private val plugin:         KitPlugin,
    private val kitManager:     KitManager,
    private val sessionManager: EditSessionManager
) : Listener {

    // ── Klicken ────────────────────────────────────────────────────────────

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        // Clicks in other inventories, or by players without a session, are never cancelled here.
        if (!isEditMenu(event.whoClicked, event.inventory)) return
        val cursor  = event.cursor
        val current = event.currentItem
        // Only whole stacks move between kit slots; every other click could change amounts or
        // bring items in from outside the kit.
        val allowed = event.click == ClickType.LEFT && event.rawSlot in 0 until KitCommand.KIT_SLOTS && when {
            cursor.isEmptySlot()  -> !current.isEmptySlot()
            // Only LEFT gets this far, so the whole cursor stack goes into the empty slot.
            current.isEmptySlot() -> true
            // The same type would be stacked together instead of swapped.
            else                  -> cursor?.type != current?.type
        }
        if (!allowed) event.isCancelled = true
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        if (!isEditMenu(event.whoClicked, event.inventory)) return
        // A drag spreads amounts over slots, so none may touch the menu.
        if (event.rawSlots.any { it < event.inventory.size }) event.isCancelled = true
    }

    // ── Schließen ──────────────────────────────────────────────────────────

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player  = event.player
        // Closing any other inventory keeps the session open.
        val session = sessionManager.get(player)?.takeIf { it.inventory == event.inventory } ?: return
        sessionManager.end(player)
        val inv = session.inventory

        // An item still on the cursor was taken from the kit, so it goes back into the menu.
        if (!player.itemOnCursor.isEmptySlot()) {
            // Each pick-up leaves its kit slot empty, so firstEmpty finds a kit slot: swapping
            // slots 0 and 1, then taking the shield from 40, puts it back into 2.
            inv.setItem(inv.firstEmpty(), player.itemOnCursor)
            // Cleared so the item does not also stay on the cursor.
            player.setItemOnCursor(null)
        }

        val items = Array(KitCommand.KIT_SLOTS) { i -> inv.getItem(i)?.clone() }
        // ItemStack equality includes the amount, so 16 arrows split into 8 and 8 count as two
        // stacks of 8 against one of 16, and the edit is discarded.
        if (countItems(items) == countItems(session.originalItems)) {
            kitManager.save(Kit(session.kitName, items))
            player.sendMessage("§aKit §f${session.kitName} §awurde gespeichert.")
        } else {
            player.sendMessage("§cÄnderungen an Kit §f${session.kitName} §cwurden verworfen.")
        }
    }

    // ── Hilfsmethoden ──────────────────────────────────────────────────────

    private fun isEditMenu(player: HumanEntity, inventory: Inventory): Boolean =
        sessionManager.get(player)?.inventory == inventory

    /**
     * Null and air both mean empty, since itemOnCursor gives an air stack when nothing is held.
     */
    private fun ItemStack?.isEmptySlot(): Boolean = this == null || type.isAir

    /** Zählt gleiche Stapel, unabhängig von ihrem Slot. */
    private fun countItems(items: Array<ItemStack?>): Map<ItemStack, Int> =
        items.filterNotNull().groupingBy { it }.eachCount()
}

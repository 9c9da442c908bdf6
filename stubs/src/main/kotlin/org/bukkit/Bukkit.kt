// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

object Bukkit {
    internal lateinit var server: Server

    fun getPluginManager() = server.pluginManager

    /**
     * Accepts any size and drops owner, unlike Bukkit.
     */
    fun createInventory(owner: InventoryHolder?, size: Int, title: String) = Inventory(size, title)
}

enum class Material(val maxStackSize: Int = 64) {
    AIR, STONE, ARROW, BREAD, GOLDEN_APPLE, GRAY_STAINED_GLASS_PANE,
    DIAMOND_SWORD(1), BOW(1), SHIELD(1), IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1);

    val isAir get() = this == AIR
}

// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.ItemMeta

interface InventoryHolder

/** Empty slots hold null, as air is never stored. */
open class Inventory(val size: Int, val title: String) {
    internal val contents = arrayOfNulls<ItemStack>(size)

    fun getItem(index: Int) = contents[index]

    fun setItem(index: Int, item: ItemStack?) {
        contents[index] = item?.takeUnless { it.type.isAir }
    }

    open fun firstEmpty() = contents.indexOfFirst { it == null }

    fun clear() = contents.fill(null)
}

/** Slots 0–35 storage, 36–39 armour, 40 off hand. */
class PlayerInventory : Inventory(41, "Inventar") {
    var armorContents: Array<ItemStack?>
        get() = Array(4) { contents[36 + it] }
        set(value) = value.forEachIndexed { i, item -> setItem(36 + i, item) }

    val itemInOffHand get() = contents[40] ?: ItemStack(Material.AIR)

    fun setItemInOffHand(item: ItemStack?) = setItem(40, item)

    override fun firstEmpty() = (0..35).firstOrNull { contents[it] == null } ?: -1
}

/** Raw slots number the top inventory first, then the bottom one. */
class InventoryView(val player: Player, val topInventory: Inventory, val bottomInventory: Inventory) {
    private fun at(rawSlot: Int) =
        if (rawSlot < topInventory.size) topInventory to rawSlot else bottomInventory to rawSlot - topInventory.size

    fun getItem(rawSlot: Int) = at(rawSlot).let { (inventory, slot) -> inventory.getItem(slot) }

    fun setItem(rawSlot: Int, item: ItemStack?) = at(rawSlot).let { (inventory, slot) -> inventory.setItem(slot, item) }
}

data class ItemStack(var type: Material, var amount: Int, var itemMeta: ItemMeta?) : Cloneable {
    // No default arguments: their synthetic constructor names a kotlin.* type that the plug-in relocates.
    constructor(type: Material) : this(type, 1)
    constructor(type: Material, amount: Int) : this(type, amount, ItemMeta())

    public override fun clone() = copy(itemMeta = itemMeta?.copy())
}

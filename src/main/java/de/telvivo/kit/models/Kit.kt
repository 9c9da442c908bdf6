package de.telvivo.kit.models

import org.bukkit.inventory.ItemStack

/**
 * Ein gespeichertes Kit: [items] hält die Slots 0–40, leere Slots sind null.
 */
class Kit(
    val name: String,
    val items: Array<ItemStack?>
)

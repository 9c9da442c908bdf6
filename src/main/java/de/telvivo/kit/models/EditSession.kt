/*
 * Holds the player, kit name, open inventory and item array for one kit edit.
 */
package de.telvivo.kit.models

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class EditSession(
    val player: Player,
    val kitName: String,
    val inventory: Inventory,
    val originalItems: Array<ItemStack?>
)

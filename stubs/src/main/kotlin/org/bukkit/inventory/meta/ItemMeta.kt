// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.inventory.meta

data class ItemMeta(private var displayName: String? = null) {
    fun getDisplayName() = displayName

    fun setDisplayName(name: String?) {
        displayName = name
    }
}

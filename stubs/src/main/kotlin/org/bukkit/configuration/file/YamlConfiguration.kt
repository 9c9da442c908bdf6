// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.configuration.file

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File

/** Dotted paths are nested sections; an ItemStack is stored as its type, amount and display name. */
@Suppress("UNCHECKED_CAST")
class YamlConfiguration {
    private val root = LinkedHashMap<String, Any?>()

    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val section = keys.dropLast(1).fold(root as MutableMap<String, Any?>) { map, key ->
            map.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
        }
        section[keys.last()] = if (value is ItemStack) {
            // Keeps only type, amount and display name, where Bukkit serializes the whole item
            // with all its meta.
            mapOf("type" to value.type.name, "amount" to value.amount, "name" to value.itemMeta?.getDisplayName()).filterValues { it != null }
        } else value
    }

    private fun get(path: String) = path.split('.').fold(root as Any?) { node, key -> (node as? Map<String, Any?>)?.get(key) }

    fun getInt(path: String, def: Int) = (get(path) as? Number)?.toInt() ?: def

    fun getItemStack(path: String) = (get(path) as? Map<String, Any?>)?.let {
        ItemStack(Material.valueOf(it["type"] as String), it["amount"] as Int, ItemMeta(it["name"] as String?))
    }

    fun save(file: File) {
        file.writeText(Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(root))
    }

    companion object {
        /**
         * A missing file throws here, while Bukkit's loadConfiguration gives an empty
         * configuration.
         */
        @JvmStatic
        fun loadConfiguration(file: File) = YamlConfiguration().apply {
            (file.reader().use { Yaml().load<Any?>(it) } as? Map<String, Any?>)?.let(root::putAll)
        }
    }
}

/*
 * Keeps a case-insensitive, in-memory registry of kits, each backed by one YAML file in the
 * plugin's kits folder. Construction creates the folder and loads every .yml file. After that,
 * save and delete keep the map, the files and a Bukkit permission in step. Each kit gets a
 * permission kit.use.<lowercased name> with kit.use as its child, linked under the kit.use.*
 * wildcard when that wildcard exists.
 */
package de.telvivo.kit.managers

import de.telvivo.kit.KitPlugin
import de.telvivo.kit.models.Kit
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissionDefault
import java.io.File

class KitManager(private val plugin: KitPlugin) {

    private val kitsDir = File(plugin.dataFolder, "kits")
    /**
     * Keyed by the lowercased kit name, so "Starter" and "starter" are the same entry;
     * mutableMapOf yields a LinkedHashMap, so insertion order is kept.
     */
    private val kits = mutableMapOf<String, Kit>()

    init {
        // The folder must exist before loadAll lists it and before save writes into it.
        kitsDir.mkdirs()
        loadAll()
    }

    // ── Laden ─────────────────────────────────────────────────────────────────

    private fun loadAll() {
        kitsDir.listFiles { f -> f.extension == "yml" }?.forEach { file ->
            val cfg   = YamlConfiguration.loadConfiguration(file)
            val size  = cfg.getInt("size", 36)
            // Slots with no stored item come back as null, so a kit saved with gaps keeps them at
            // the same indices.
            val items = Array<ItemStack?>(size) { i -> cfg.getItemStack("items.$i") }
            val kit   = Kit(file.nameWithoutExtension, items)
            kits[file.nameWithoutExtension.lowercase()] = kit
            registerPermission(kit.name)
        }
        plugin.logger.info("${kits.size} Kit(s) geladen.")
    }

    // ── Speichern ─────────────────────────────────────────────────────────────

    /** Speichert ein Kit auf die Festplatte. */
    fun save(kit: Kit) {
        // The file name keeps the kit's own case while the map key is lowercased; saving an
        // existing name overwrites its file.
        val file = File(kitsDir, "${kit.name}.yml")
        val cfg  = YamlConfiguration()
        cfg.set("size", kit.items.size)
        kit.items.forEachIndexed { i, item -> if (item != null) cfg.set("items.$i", item) }
        cfg.save(file)
        kits[kit.name.lowercase()] = kit
        registerPermission(kit.name)
    }

    // ── Löschen ───────────────────────────────────────────────────────────────

    /** Löscht ein Kit. Gibt false zurück wenn es nicht existiert. */
    fun delete(name: String): Boolean {
        val key = name.lowercase()
        val kit = kits[key] ?: return false
        // Uses the stored name rather than the argument, so the path matches the file that save
        // wrote.
        File(kitsDir, "${kit.name}.yml").delete()
        unregisterPermission(kit.name)
        kits.remove(key)
        return true
    }

    // ── Abfragen ──────────────────────────────────────────────────────────────

    fun get(name: String): Kit? = kits[name.lowercase()]
    fun getAll(): Collection<Kit> = kits.values
    fun getNames(): List<String> = kits.values.map { it.name }
    fun exists(name: String): Boolean = kits.containsKey(name.lowercase())

    // ── Permissions ───────────────────────────────────────────────────────────

    /**
     * Legt `kit.use.<name>` als Bukkit-Permission an (einmalig).
     * Wenn already registered → kein doppeltes Registrieren.
     * Die Wildcard `kit.use.*` bekommt das neue Kind automatisch.
     */
    private fun registerPermission(kitName: String) {
        val permName = "kit.use.${kitName.lowercase()}"
        // Makes repeated saves or loads of the same kit leave a single registered permission.
        if (Bukkit.getPluginManager().getPermission(permName) != null) return
        try {
            val perm = Permission(
                permName,
                "Erlaubt die Nutzung des Kits '$kitName'.",
                PermissionDefault.OP,
                mutableMapOf("kit.use" to true)
            )
            Bukkit.getPluginManager().addPermission(perm)
            Bukkit.getPluginManager().getPermission("kit.use.*")?.let { wildcard ->
                wildcard.children[permName] = true
                Bukkit.getPluginManager().recalculatePermissionDefaults(wildcard)
            }
        } catch (_: IllegalArgumentException) {}
    }

    private fun unregisterPermission(kitName: String) {
        val permName = "kit.use.${kitName.lowercase()}"
        val perm     = Bukkit.getPluginManager().getPermission(permName) ?: return
        // The wildcard link is dropped and its defaults recalculated before the permission itself
        // is removed.
        Bukkit.getPluginManager().getPermission("kit.use.*")?.let { wildcard ->
            wildcard.children.remove(permName)
            Bukkit.getPluginManager().recalculatePermissionDefaults(wildcard)
        }
        Bukkit.getPluginManager().removePermission(perm)
    }
}

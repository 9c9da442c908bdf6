/*
 * Runs KitPlugin end to end from the plugin.yml on the test classpath. Each test builds a Server
 * in a temporary folder, feeds it console lines through handle and compares the exact text
 * printed. start and type both reset the shared buffer first, so each returns only what its own
 * call produced. pvp puts a sword in slot 0, arrows in 1, a helmet in 36 and a shield in off hand
 * 40, then creates the kit, and pvpInventory is what inv prints for exactly those slots.
 */
package de.telvivo.kit

import org.bukkit.Bukkit
import org.bukkit.Server
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Runs KitPlugin as the stand-in server loads it from plugin.yml, with typed lines and clicks. */
class KitPluginTest {

    /**
     * A fresh folder per test, so no kit file from another test is loaded.
     */
    @TempDir
    lateinit var dir: File
    private val output = ByteArrayOutputStream()
    private lateinit var server: Server

    private val pvp = arrayOf("give DIAMOND_SWORD 1 0", "give ARROW 16 1", "give IRON_HELMET 1 36", "give SHIELD 1 40", "/kit create PvP")
    private val pvpInventory = "Inventar\n0: DIAMOND_SWORD × 1\n1: ARROW × 16\n36: IRON_HELMET × 1\n40: SHIELD × 1\n"
    private val kitFile get() = File(dir, "plugins/KitPlugin/kits/PvP.yml")

    /** Starts a server in [dir] with KitPlugin; returns what it logged. */
    private fun start(): String {
        server = Server(dir, PrintStream(output, true, Charsets.UTF_8))
        // Drops output from any earlier start in the same test, so only what loading logs is
        // returned.
        output.reset()
        server.load(javaClass.classLoader)
        return output.toString(Charsets.UTF_8)
    }

    /** Types [lines]; returns what the server printed for them. */
    private fun type(vararg lines: String): String {
        output.reset()
        lines.forEach(server::handle)
        return output.toString(Charsets.UTF_8)
    }

    @Test
    fun `create stores inventory, armour and off hand, and enable loads them after a restart`() {
        assertEquals("[INFO] [KitPlugin] 0 Kit(s) geladen.\n[INFO] [KitPlugin] KitPlugin v1.0.0 aktiviert.\n", start())
        type("op", *pvp)
        // Stopping disables the plug-in; the second start then reads PvP back from its file.
        server.stop()
        assertTrue(start().startsWith("[INFO] [KitPlugin] 1 Kit(s) geladen."))
        // Not an op: kit.use.* reaches the reloaded kit and one created after it.
        type("perm kit.use.*", "perm kit.create", "give BREAD", "/kit create Food")
        // Loading replaces everything: the bread given to slot 0 before creating Food is gone, and
        // only the four PvP slots remain.
        assertEquals("§aKit §fPvP §awurde geladen.\n$pvpInventory", type("/kit load PvP", "inv"))
        // Lower-case food finds Food, and the reply uses the stored name.
        assertEquals("§aKit §fFood §awurde geladen.\n", type("/kit load food"))
    }

    @Test
    fun `create refuses without permission, without a name, a bad name and a taken name`() {
        start()
        assertEquals("§cDu hast keine Berechtigung, Kits zu erstellen.\n", type("/kit create PvP"))
        type("op", *pvp)
        assertEquals("§cVerwendung: §f/kit create <Name>\n", type("/kit create"))
        assertTrue(type("/kit create my-kit").startsWith("§cKit-Namen dürfen nur"))
        // The name clashes with PvP regardless of case, and the reply echoes the name as typed.
        assertEquals("§cEin Kit namens §fpvp §cexistiert bereits.\n", type("/kit create pvp"))
        // Only PvP.yml exists, so none of the refused creates wrote a file.
        assertEquals(listOf("PvP.yml"), kitFile.parentFile.list()!!.toList())
    }

    @Test
    fun `load replaces inventory, armour and off hand, in any case of the name`() {
        start()
        // Stone over the sword at 0, bread at 2 and boots at 39 all differ from the kit, so each
        // must be replaced or cleared.
        type("op", *pvp, "give STONE 1 0", "give BREAD 3 2", "give IRON_BOOTS 1 39")
        assertEquals("§aKit §fPvP §awurde geladen.\n$pvpInventory", type("/kit load pVP", "inv"))
    }

    @Test
    fun `load refuses an unknown kit, and without kit_use leaves the inventory as it was`() {
        start()
        type("op", *pvp, "deop", "give STONE 1 0")
        // Without kit.use.pvp nothing changes: stone still stands in slot 0.
        assertEquals(
            "§cDu hast keine Berechtigung für das Kit §fPvP§c.\n" + pvpInventory.replace("DIAMOND_SWORD", "STONE"),
            type("/kit load PvP", "inv")
        )
        assertEquals("§aKit §fPvP §awurde geladen.\n", type("perm kit.use.pvp", "/kit load PvP"))
        assertEquals("§cKit §fNope §cwurde nicht gefunden.\n", type("/kit load Nope"))
    }

    @Test
    fun `kit alone tells of no kit, loads the only one, and hints or denies with several`() {
        start()
        assertEquals("§cEs existieren noch keine Kits.\n", type("/kit"))
        type("op", *pvp, "give STONE 1 0")
        // With one kit, /kit alone loads it, replacing the stone.
        assertEquals("§aKit §fPvP §awurde geladen.\n$pvpInventory", type("/kit", "inv"))
        type("/kit create Zwei")
        assertEquals("§eMehrere Kits verfügbar – verwende §f/kit load <Name>§e.\n", type("/kit"))
        assertEquals("§cDu hast keine Berechtigung für Kits.\n", type("deop", "/kit"))
    }

    @Test
    fun `delete removes the file and the permission`() {
        start()
        type("op", *pvp)
        assertEquals("§aKit §fpvp §awurde gelöscht.\n", type("/kit delete pvp"))
        assertFalse(kitFile.exists())
        assertNull(Bukkit.getPluginManager().getPermission("kit.use.pvp"))
        assertEquals("§cKit §fpvp §cwurde nicht gefunden.\n", type("/kit delete pvp"))
    }

    @Test
    fun `tab completes subcommands, then kit names after edit, load and delete`() {
        start()
        type("op", *pvp)
        // "tab /kit " gives one empty argument, so all four match; L keeps load; "load p" offers
        // the names starting with p; "create p" offers nothing and prints an empty line.
        assertEquals("create, edit, load, delete\nload\nPvP\n\n", type("tab /kit ", "tab /kit L", "tab /kit load p", "tab /kit create p"))
    }

    @Test
    fun `the console is refused and an unknown subcommand is named`() {
        start()
        assertEquals("§cDieser Befehl ist nur für Spieler verfügbar.\n", type("console kit load PvP"))
        assertTrue(type("/kit foo").startsWith("§cUnbekannter Unterbefehl."))
    }

    @Test
    fun `edit moves whole stacks and saves the new order on close`() {
        start()
        type("op", *pvp, "/kit edit PvP")
        // Swap sword and arrows; the shield left on the cursor goes into the first empty kit slot.
        assertEquals("§aKit §fPvP §awurde gespeichert.\n", type("click 0", "click 1", "click 0", "click 40", "close"))
        // The new edit opens, so closing ended the first session.
        assertTrue(type("/kit edit PvP", "close").startsWith("§aBearbeitungsmodus"))
        server.stop()
        start()
        // After a restart the new order comes back from the file; substringAfter drops the load
        // message.
        assertEquals(
            "Inventar\n0: ARROW × 16\n1: DIAMOND_SWORD × 1\n2: SHIELD × 1\n36: IRON_HELMET × 1\n",
            type("op", "/kit load PvP", "inv").substringAfter("\n")
        )
    }

    @Test
    fun `edit cancels clicks and drags that could add, remove or split items`() {
        start()
        // Arrows at 2 and five stone at 3 end up in the kit too, giving a second arrow stack and a
        // different type to aim at.
        type("op", "give ARROW 16 2", *pvp, "give STONE 5 3", "/kit edit PvP")
        val menu = type("view")
        // A filler, the player's own inventory below, a shift-click and a right-click half.
        type("click 41", "click 48", "click 1 shift", "click 0 right")
        assertEquals(menu, type("view"))
        // With arrows on the cursor: stacking onto arrows, a right-click that places one, a drag.
        type("click 1", "click 2", "click 3 right", "drag 3 4")
        // Only the pick-up from slot 1 went through: stacking onto slot 2, the right-click and the
        // drag onto empty slot 4 were all cancelled.
        assertEquals(menu.replace("1: ARROW × 16\n", "") + "cursor: ARROW × 16\n", type("view"))
    }

    @Test
    fun `edit refuses without kit_edit, an unknown kit and a second edit`() {
        start()
        assertEquals("§cDu hast keine Berechtigung, Kits zu bearbeiten.\n", type("/kit edit PvP"))
        type("op", *pvp)
        assertEquals("§cKit §fNope §cwurde nicht gefunden.\n", type("/kit edit Nope"))
        type("/kit edit PvP")
        // The first session is still open, so a second edit is refused.
        assertEquals("§cDu bearbeitest bereits ein Kit. Schließe es zuerst.\n", type("/kit edit PvP"))
    }
}

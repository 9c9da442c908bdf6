package de.telvivo.kit.commands

import de.telvivo.kit.KitPlugin
import de.telvivo.kit.managers.EditSessionManager
import de.telvivo.kit.managers.KitManager
import de.telvivo.kit.models.EditSession
import de.telvivo.kit.models.Kit
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Behandelt die Ausführung von /kit und all seinen Unterbefehlen mit Permissions:
 *
 *   kit.create   – /kit create <name>
 *   kit.edit     – /kit edit <name>
 *   kit.delete   – /kit delete <name>
 *   kit.use.<name> – /kit load <name>  (für jeden Kit-Namen)
 *   kit.use.*    – /kit (kein Args) + /kit load <name> für jedes Kit
 */
class KitCommand(
    private val plugin:         KitPlugin,
    private val kitManager:     KitManager,
    private val sessionManager: EditSessionManager
) : CommandExecutor {

    companion object {
        // Slots 0–8 Hotbar, 9–35 Hauptinventar, 36–39 Rüstung, 40 Off-Hand
        const val KIT_SLOTS = 41
        // 5 Reihen (45 Slots); die Slots 41–44 werden mit Glasfüllern belegt.
        const val GUI_SIZE = 45
    }

    // ── Einstiegspunkt ─────────────────────────────────────────────────────

    override fun onCommand(
        sender:  CommandSender,
        command: Command,
        label:   String,
        args:    Array<String>
    ): Boolean {
        // Every subcommand reads or writes a player inventory, so other senders such as the
        // console are rejected up front.
        if (sender !is Player) {
            sender.sendMessage("§cDieser Befehl ist nur für Spieler verfügbar.")
            return true
        }

        if (args.isEmpty()) {
            handleDefault(sender)
            return true
        }

        // Only the subcommand word is lowercased. The kit name in args[1] is passed on with its
        // case unchanged.
        when (args[0].lowercase()) {
            "create" -> handleCreate(sender, args)
            "edit"   -> handleEdit(sender, args)
            "load"   -> handleLoad(sender, args)
            "delete" -> handleDelete(sender, args)
            else     -> sender.sendMessage(
                "§cUnbekannter Unterbefehl. §7Verwende §f/kit create§7, §fedit§7, §fload §7oder §fdelete§7."
            )
        }
        // Always returning true means Bukkit never prints the usage text from plugin.yml. Every
        // error path sends its own message instead.
        return true
    }

    // ── /kit  (ohne Argumente) ─────────────────────────────────────────────

    private fun handleDefault(player: Player) {
        val kits = kitManager.getAll()
        when {
            kits.isEmpty() -> player.sendMessage("§cEs existieren noch keine Kits.")
            // With exactly one kit no name is needed. applyKit still checks kit.use, so an
            // unpermitted player gets a denial.
            kits.size == 1 -> applyKit(player, kits.first())
            else -> {
                // This branch only decides which hint to show. The real permission check happens
                // later in applyKit.
                if (canUseAnyKit(player)) {
                    player.sendMessage(
                        "§eMehrere Kits verfügbar – verwende §f/kit load <Name>§e."
                    )
                } else {
                    player.sendMessage("§cDu hast keine Berechtigung für Kits.")
                }
            }
        }
    }

    // ── /kit create <Name> ─────────────────────────────────────────────────

    private fun handleCreate(player: Player, args: Array<String>) {
        if (!player.hasPermission("kit.create")) {
            player.sendMessage("§cDu hast keine Berechtigung, Kits zu erstellen.")
            return
        }
        if (args.size < 2) {
            player.sendMessage("§cVerwendung: §f/kit create <Name>")
            return
        }

        val name = args[1]
        // The name must be non-empty and use only ASCII letters, digits and underscores. For
        // example "my kit" and "pvp.1" are refused, while "PvP_1" passes.
        if (!name.matches(Regex("[a-zA-Z0-9_]+"))) {
            player.sendMessage(
                "§cKit-Namen dürfen nur §fBuchstaben§c, §fZahlen §cund §fUnterstriche §centhalten."
            )
            return
        }
        if (kitManager.exists(name)) {
            player.sendMessage("§cEin Kit namens §f$name §cexistiert bereits.")
            return
        }

        val items = captureInventory(player)
        kitManager.save(Kit(name, items))

        player.sendMessage("§aKit §f$name §awurde erfolgreich erstellt.")
        player.sendMessage("§7(Inventar §f+ §7Rüstung §f+ §7Offhand gespeichert)")
    }

    // ── /kit edit <Name> ───────────────────────────────────────────────────

    private fun handleEdit(player: Player, args: Array<String>) {
        if (!player.hasPermission("kit.edit")) {
            player.sendMessage("§cDu hast keine Berechtigung, Kits zu bearbeiten.")
            return
        }
        if (args.size < 2) {
            player.sendMessage("§cVerwendung: §f/kit edit <Name>")
            return
        }
        // Only one edit session per player is allowed. A second /kit edit would otherwise replace
        // the tracked session while the first GUI is still open.
        if (sessionManager.isEditing(player)) {
            player.sendMessage("§cDu bearbeitest bereits ein Kit. Schließe es zuerst.")
            return
        }

        val kit = kitManager.get(args[1]) ?: run {
            player.sendMessage("§cKit §f${args[1]} §cwurde nicht gefunden.")
            return
        }

        val inv = Bukkit.createInventory(
            null, GUI_SIZE,
            "§8§lKit bearbeiten: §r§f${kit.name}"
        )

        // Gespeicherte Items in die gleichen 41 GUI-Slots laden
        for (i in 0 until KIT_SLOTS) {
            // Items are cloned, so moving them in the GUI never changes the stored Kit. getOrNull
            // treats a kit array shorter than 41 as empty slots.
            inv.setItem(i, kit.items.getOrNull(i)?.clone())
        }

        // Restliche Slots (41–44) mit grauen Glasfüllern füllen
        val filler = ItemStack(Material.GRAY_STAINED_GLASS_PANE).also { stack ->
            stack.itemMeta = stack.itemMeta?.also { meta ->
                meta.setDisplayName("§r")
            }
        }
        // This fills GUI_SIZE − KIT_SLOTS = 4 slots (41, 42, 43, 44), so every GUI slot beyond the
        // kit holds a filler.
        for (i in KIT_SLOTS until GUI_SIZE) inv.setItem(i, filler)

        // originalItems is a separate set of clones, not the GUI contents. Later moves inside inv
        // therefore leave the snapshot as it was when editing began.
        sessionManager.start(
            EditSession(
                player       = player,
                kitName      = kit.name,
                inventory    = inv,
                originalItems = Array(KIT_SLOTS) { i -> kit.items.getOrNull(i)?.clone() }
            )
        )

        player.openInventory(inv)
        player.sendMessage("§aBearbeitungsmodus für §f${kit.name} §aaktiviert.")
        player.sendMessage("§7Erlaubt: §fItems innerhalb des Menüs verschieben§7.")
        player.sendMessage("§7Gesperrt: §fItems hinzufügen, entfernen oder Mengen ändern§7.")
    }

    // ── /kit load <Name> ──────────────────────────────────────────────────

    private fun handleLoad(player: Player, args: Array<String>) {
        if (args.size < 2) {
            player.sendMessage("§cVerwendung: §f/kit load <Name>")
            return
        }
        val kit = kitManager.get(args[1]) ?: run {
            player.sendMessage("§cKit §f${args[1]} §cwurde nicht gefunden.")
            return
        }
        applyKit(player, kit)
    }

    // ── /kit delete <Name> ────────────────────────────────────────────────

    private fun handleDelete(player: Player, args: Array<String>) {
        if (!player.hasPermission("kit.delete")) {
            player.sendMessage("§cDu hast keine Berechtigung, Kits zu löschen.")
            return
        }
        if (args.size < 2) {
            player.sendMessage("§cVerwendung: §f/kit delete <Name>")
            return
        }

        if (kitManager.delete(args[1])) {
            player.sendMessage("§aKit §f${args[1]} §awurde gelöscht.")
        } else {
            player.sendMessage("§cKit §f${args[1]} §cwurde nicht gefunden.")
        }
    }

    // ── Hilfsmethoden ──────────────────────────────────────────────────────

    /**
     * Gibt zurück, ob der Spieler für mindestens ein existierendes Kit `kit.use.<name>` hat
     * oder `kit.use.*`.
     */
    fun canUseAnyKit(player: Player): Boolean {
        // The wildcard is checked first, so the per-kit loop only runs for players without
        // kit.use.*.
        if (player.hasPermission("kit.use.*")) return true
        // Permission nodes use the lowercased kit name. For example, kit "PvP" needs kit.use.pvp.
        return kitManager.getNames().any { name ->
            player.hasPermission("kit.use.${name.lowercase()}")
        }
    }

    /**
     * Gibt zurück, ob der Spieler für ein bestimmtes Kit `kit.use.<kitname>` oder
     * `kit.use.*` hat.
     */
    private fun canUseKit(player: Player, kit: Kit): Boolean =
        player.hasPermission("kit.use.${kit.name.lowercase()}") ||
        player.hasPermission("kit.use.*")

    /**
     * Erstellt eine 41-Slot-Array-Kopie von [player]'s aktuellem Inventar, Rüstung und Off-Hand.
     */
    private fun captureInventory(player: Player): Array<ItemStack?> {
        val arr = arrayOfNulls<ItemStack>(KIT_SLOTS)

        // Slots 0–35: Hotbar + Hauptinventar (direkte Zuordnung)
        for (i in 0..35) {
            // Player inventory indices 0–35 map one-to-one onto kit slots 0–35.
            arr[i] = player.inventory.getItem(i)?.clone()
        }

        // Slots 36–39: Rüstungsteile in der Reihenfolge von armorContents
        player.inventory.armorContents.forEachIndexed { i, piece ->
            arr[36 + i] = piece?.clone()
        }

        // Slot 40: Off-Hand
        arr[40] = player.inventory.itemInOffHand
            .takeIf { !it.type.isAir }
            ?.clone()

        return arr
    }

    /**
     * Wendet ein [Kit] auf [player] an und ersetzt Inventar, Rüstung und Off-Hand.
     */
    private fun applyKit(player: Player, kit: Kit) {
        // The check runs before anything is cleared, so a denied player keeps their current
        // inventory.
        if (!canUseKit(player, kit)) {
            player.sendMessage("§cDu hast keine Berechtigung für das Kit §f${kit.name}§c.")
            return
        }

        // Altes Inventar vollständig bereinigen, bevor das Kit gelegt wird
        player.inventory.clear()
        // Everything is wiped first so that slots the kit leaves null end up empty instead of
        // keeping old items.
        player.inventory.armorContents = arrayOfNulls(4)

        // Slots 0–35 aus dem gespeicherten Array anwenden
        for (i in 0..35) {
            player.inventory.setItem(i, kit.items.getOrNull(i)?.clone())
        }

        // Rüstung aus den Slots 36–39 setzen
        player.inventory.armorContents = Array(4) { i ->
            kit.items.getOrNull(36 + i)?.clone()
        }

        // Off-Hand (leert, wenn der gespeicherte Slot null ist)
        player.inventory.setItemInOffHand(
            kit.items.getOrNull(40)?.clone() ?: ItemStack(Material.AIR)
        )

        player.sendMessage("§aKit §f${kit.name} §awurde geladen.")
    }
}

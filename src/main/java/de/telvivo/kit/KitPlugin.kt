package de.telvivo.kit

import de.telvivo.kit.commands.KitCommand
import de.telvivo.kit.commands.KitTabCompleter
import de.telvivo.kit.listeners.KitEditListener
import de.telvivo.kit.managers.EditSessionManager
import de.telvivo.kit.managers.KitManager
import org.bukkit.plugin.java.JavaPlugin

/**
 * Haupt-Plugin-Klasse für das KitPlugin.
 *
 * Dieses Plugin ermöglicht das Erstellen, Bearbeiten, Laden und Löschen von Kits, die
 * einem Spieler bis zu 41 Slots bereitstellen:
 *
 * Slots 0–8:   Hotbar
 * Slots 9–35:  Hauptinventar (3 Reihen)
 * Slot  36:    Kopf  (Helm)
 * Slot  37:    Brust (Brustplatte)
 * Slot  38:    Beine (Hose)
 * Slot  39:    Füße  (Stiefel)
 * Slot  40:    Offhand
 *
 * Befehleinstiegspunkt:
 *   /kit                       – Standard-Kit laden (nur wenn nur ein Kit existiert)
 *   /kit create <Name>         – Kit aus aktuellem Inventar erzeugen
 *   /kit edit <Name>           – Kit-Bearbeitungs-GUI öffnen
 *   /kit load <Name>           – Spezifisches Kit laden
 *   /kit delete <Name>         – Kit entfernen
 */
class KitPlugin : JavaPlugin() {

    /** Verwaltet die gespeicherten Kits. */
    lateinit var kitManager: KitManager
        private set

    /** Verfolgt aktive Editier-Sitzungen pro Spieler. */
    lateinit var sessionManager: EditSessionManager
        private set

    override fun onEnable() {
        // Datenverzeichnis erstellen, falls es nicht existiert
        dataFolder.mkdirs()

        // Both managers must exist before the command executor and listener below are built,
        // because they receive these instances. Reading either property before this point throws,
        // since they are lateinit.
        kitManager     = KitManager(this)
        sessionManager = EditSessionManager()

        // Ohne registrierten Befehl wird das Plugin deaktiviert
        val command = getCommand("kit") ?: run {
            logger.severe("Konnte /kit nicht registrieren — fehlt in plugin.yml!")
            server.pluginManager.disablePlugin(this)
            return
        }
        command.setExecutor(KitCommand(this, kitManager, sessionManager))
        command.tabCompleter = KitTabCompleter(kitManager)

        server.pluginManager.registerEvents(
            KitEditListener(this, kitManager, sessionManager),
            this
        )

        // The version is read from the plugin description (plugin.yml).
        logger.info("KitPlugin v${description.version} aktiviert.")
    }

    override fun onDisable() {
        logger.info("KitPlugin deaktiviert.")
    }
}

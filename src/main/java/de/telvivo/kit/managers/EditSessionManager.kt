/*
 * Tracks open edit sessions by player UUID: start replaces any earlier session of that player, end
 * removes it, and get gives null when none is open.
 */
package de.telvivo.kit.managers

import de.telvivo.kit.models.EditSession
import org.bukkit.entity.HumanEntity
import java.util.UUID

/**
 * Hält höchstens eine offene [EditSession] pro Spieler.
 */
class EditSessionManager {

    private val sessions = mutableMapOf<UUID, EditSession>()

    fun start(session: EditSession) {
        sessions[session.player.uniqueId] = session
    }

    fun isEditing(player: HumanEntity): Boolean = sessions.containsKey(player.uniqueId)
    fun get(player: HumanEntity): EditSession? = sessions[player.uniqueId]
    fun end(player: HumanEntity) {
        sessions.remove(player.uniqueId)
    }
}

// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.permissions

class Permission(
    val name: String,
    val description: String,
    val default: PermissionDefault,
    val children: MutableMap<String, Boolean>
)

enum class PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    fun getValue(op: Boolean) = when (this) {
        TRUE -> true
        FALSE -> false
        OP -> op
        NOT_OP -> !op
    }
}

/*
 * Names chat action kinds by their wire string. findByType returns null when no constant's type
 * matches exactly.
 */
package carsharing.anytime.presentation.chat.dto

enum class ActionType(val type: String) {
    ACCEPT("accept"),
    IMAGE("image"),
    TEXT("text"),
    END("end"),
    URL("url"),
    REJECT("reject");

    companion object {
        fun findByType(type: String): ActionType? = ActionType.values().find { it.type == type }
    }
}

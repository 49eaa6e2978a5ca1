/*
 * Enumerates push types matched by exact constant name.
 */
package carsharing.anytime

enum class PushType {

    PARKING_START_SUGGESTION,
    PARKING_STOP_SUGGESTION,
    WASHING_SUGGESTION,
    WASHING_START,
    WASHING_END,
    WASHING_REMIND,
    ORDER_CUSTOM_NOTIFICATION,
    AUTH_USER_NOTIFICATION;

    companion object {

        /**
         * Case-sensitive lookup that returns null, not an exception, for unknown names.
         */
        fun findByName(name: String): PushType? {
            return values().find { it.name == name }
        }
    }
}

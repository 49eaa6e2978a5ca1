/*
 * Declares three push action constants.
 */
package carsharing.anytime

enum class PushAction {

    WASHING_SUGGESTION, START_PARKING, FINISH_PARKING
}

package carsharing.anytime.presentation.key

/**
 * Commands sent to control the car.
 *
 * @param value Identifies the command in the request.
 */
enum class CarControlCommand(val value: String) {

    /**
     * value is passed as the command argument to OpenCarApi.openCar.
     */
    OPEN("open"),
    CLOSE("close"),
    FLASH("flash")
}

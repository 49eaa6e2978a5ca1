/*
 * Failure kinds for car commands. CarControlViewModel reacts only to BLUETOOTH_DISABLED.
 */
package carsharing.anytime.presentation.key

enum class CarControlsInteractorError {

    PERIPHERALS_NOT_FOUND,
    UNDEFINED_ERROR,
    BLUETOOTH_DISABLED,
    BLUETOOTH_UNSUPPORTED
}

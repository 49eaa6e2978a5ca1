package carsharing.anytime.utils.gps

/**
 * Whether the device's GPS location provider is switched on.
 */
sealed class GpsStatus {
    object Enabled : GpsStatus()
    object Disabled : GpsStatus()
}

/*
 * Declares a contract for objects that report the current sensor orientation.
 */
package app.orientation.source

import kotlin.reflect.jvm.internal.impl.descriptors.h0_2
import sensor.SensorOrientation

interface OrientationSource : h0_2 {

    fun getSensorOrientation(): SensorOrientation
}

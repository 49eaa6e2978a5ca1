/*
 * Builds an FpsRange from an int array's first two entries.
 */
package camera.convert

import io.fotoapparat.parameter.FpsRange

object FpsRangeConverter {

    fun fromArray(range: IntArray) = FpsRange(
            range[0],
            range[1]
    )
}

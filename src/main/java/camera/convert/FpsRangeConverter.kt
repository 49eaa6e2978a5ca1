package camera.convert

import io.fotoapparat.parameter.FpsRange as d_2

object FpsRangeConverter {

    /**
     * Only range[0] and range[1] are read; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    fun fromArray(range: IntArray) = d_2(
            range[0],
            range[1]
    )
}

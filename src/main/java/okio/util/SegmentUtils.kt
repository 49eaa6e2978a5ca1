package okio.util

import okio.SegmentedByteString

object SegmentUtils {

    /**
     * Search `array` between `fromIndex` (inclusive) and `toIndex` (exclusive) for
     * `value`, assuming that the array is in ascending order.
     *
     * If `value` is in the array, returns its index. Otherwise, returns `-i - 1`
     * where `i` is the position where `value` should be inserted to maintain a
     * sorted array.
     */
    fun binarySearchInts(array: IntArray, value: Int, fromIndex: Int = 0, toIndex: Int = array.size): Int {
        var left = fromIndex
        var right = toIndex - 1

        while (left <= right) {
            // + binds tighter than ushr, so this is (left + right) ushr 1. The unsigned shift
            // keeps the midpoint correct if the sum overflows.
            val mid = left + right ushr 1
            val midVal = array[mid]

            when {
                midVal < value -> left = mid + 1
                midVal > value -> right = mid - 1
                else -> return mid // Found.
            }
        }

        // Example: searching [1, 3, 5] for 4 ends with left 2 and returns -3.
        return -left - 1 // Not found.
    }

    /** Returns the index of the segment that contains the byte at `pos`.  */
    fun segmentIndexOf(segmentedByteString: SegmentedByteString, pos: Int): Int {
        var i = binarySearchInts(segmentedByteString.directory, pos + 1, 0, segmentedByteString.segments.size)
        // inv() turns -insertion - 1 back into the insertion point, so -3 becomes 2.
        return if (i >= 0) i else i.inv()
    }
}

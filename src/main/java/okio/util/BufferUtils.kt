/*
 * Byte-level helpers that work directly on okio segments. rangeEquals compares a byte array with
 * bytes spread over linked segments. readUtf8Line chooses how many terminator bytes follow a line.
 * selectPrefix walks the trie from Options across the buffer's segments to find which option the
 * data begins with. The segment walks follow next links, and selectPrefix treats getting back to
 * the head segment as the end of the data.
 */
package okio.util

import bytes.Encoding
import bytes.Options
import bytes.Segment

import java.io.EOFException

import okio.Buffer

object BufferUtils {

    /**
     * The sixteen lowercase hex digits as bytes, in nibble order, so index 10 holds 'a'.
     */
    val HEX_DIGITS = Encoding.toByteArray("0123456789abcdef")

    /**
     * Returns true only if bytes from bytesOffset up to bytesLimit equal the bytes starting at
     * segmentPos, following next links at each segment's limit. The caller must ensure that many
     * bytes follow, because a null next throws.
     */
    fun rangeEquals(segment: Segment, segmentPos: Int, bytes: ByteArray, bytesOffset: Int, bytesLimit: Int): Boolean {
        var segment = segment
        var segmentPos = segmentPos
        var segmentLimit = segment.limit
        var segmentData = segment.data

        var i = bytesOffset
        while (i < bytesLimit) {
            // The segment switch comes before the read, so a segmentPos already equal to the limit
            // moves straight to the next segment's pos.
            if (segmentPos == segmentLimit) {
                segment = segment.next!!
                segmentData = segment.data
                segmentPos = segment.pos
                segmentLimit = segment.limit
            }

            if (segmentData[segmentPos] != bytes[i]) {
                return false
            }

            segmentPos++
            i++
        }

        return true
    }

    @Throws(EOFException::class)
    fun readUtf8Line(buffer: Buffer, newline: Long): String {
        // newline is the offset of the line feed. A preceding '\r' is dropped as well. Example:
        // newline 5 with '\r' at 4 uses p0(4) then skip(2); without it, p0(5) then skip(1). At
        // newline 0 the '\r' check is skipped.
        return if (newline > 0 && buffer.t(newline - 1) == '\r'.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = buffer.p0(newline - 1)
            buffer.skip(2L)
            result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = buffer.p0(newline)
            buffer.skip(1L)
            result
        }
    }

    /**
     * Returns the matched option's index, or the longest option found as a prefix, or -1. With
     * selectTruncated it returns -2 when the data ends before a decision; an empty buffer also
     * gives -2, or -1 otherwise.
     */
    fun selectPrefix(buffer: Buffer, options: Options, selectTruncated: Boolean = false): Int {
        val head: Segment = buffer.a ?: return if (selectTruncated) -2 else -1

        var currentSegment: Segment? = head
        var segmentData: ByteArray = head.data
        var segmentPos: Int = head.pos
        var segmentLimit: Int = head.limit

        // Each node starts with scanOrSelect and possiblePrefix. A negative scanOrSelect is a run
        // of -scanOrSelect bytes followed by one step; a positive one lists that many candidate
        // bytes followed by the same number of steps. Steps at or above 0 are results; a negative
        // step is the negated index of the next node.
        val trie: IntArray = options.trie()
        var stringIndex = 0
        var result = -1

        outerLoop@ while (true) {
            val scanOrSelect = trie[stringIndex++]

            val possiblePrefix = trie[stringIndex++]
            // An option ending exactly here is remembered, so a later mismatch still returns the
            // longest prefix option.
            if (possiblePrefix != -1) {
                result = possiblePrefix
            }

            // Null means the data ran out on the previous step; the walk ends and the final return
            // decides between result and -2.
            if (currentSegment == null) break

            var nextStep = 0
            var nextPos = 0
            if (scanOrSelect < 0) {
                // Scan mode: the buffer must match every byte of the scanned run.
                val scanLimit = stringIndex + scanOrSelect * -1
                while (true) {
                    nextPos = segmentPos + 1
                    val byte = segmentData[segmentPos].toInt() and 0xff
                    val nextIndex = stringIndex + 1
                    if (byte != trie[stringIndex]) {
                        // In scan mode stop if we have a mismatch.
                        return result
                    }

                    val scanComplete = nextIndex == scanLimit

                    if (nextPos == segmentLimit) {
                        currentSegment = currentSegment!!.next!!
                        nextPos = currentSegment.pos
                        segmentData = currentSegment.data
                        segmentLimit = currentSegment.limit
                        // Getting back to head means every byte was read. A partial run ends as
                        // truncated; a finished run sets null so the next node only records its
                        // prefix.
                        if (currentSegment === head) {
                            // The buffer is exhausted.
                            if (!scanComplete) break@outerLoop
                            currentSegment = null
                        }
                    }

                    if (scanComplete) {
                        nextStep = trie[nextIndex]
                        break
                    }

                    segmentPos = nextPos
                    stringIndex = nextIndex
                }
            } else {
                // Select mode: look up the next byte of the buffer among the choices.
                nextPos = segmentPos + 1
                val byte = segmentData[segmentPos].toInt() and 0xff
                // Example: trie [2, -1, 'x', 'y', 5, 7] with byte 'y' matches at index 3, so
                // nextStep is trie[3 + 2] = 7.
                val selectLimit = stringIndex + scanOrSelect
                while (true) {
                    if (stringIndex == selectLimit) {
                        // In select mode stop if we run out of choices.
                        return result
                    }
                    if (byte == trie[stringIndex]) {
                        nextStep = trie[stringIndex + scanOrSelect]
                        if (nextPos == segmentLimit) {
                            currentSegment = currentSegment!!.next!!
                            nextPos = currentSegment.pos
                            segmentData = currentSegment.data
                            segmentLimit = currentSegment.limit
                            if (currentSegment === head) {
                                currentSegment = null
                            }
                        }
                        break
                    }
                    stringIndex++
                }
            }

            // A non-negative step is a match; a negative one points to the next trie node.
            if (nextStep >= 0) return nextStep
            // Step -k continues at node k. nextPos already points into the next segment when a
            // segment boundary was crossed.
            stringIndex = -nextStep
            segmentPos = nextPos
        }

        // Reached only when the data ended mid-walk: -2 if truncation was asked for, otherwise the
        // longest prefix option or -1.
        return if (selectTruncated) -2 else result
    }
}

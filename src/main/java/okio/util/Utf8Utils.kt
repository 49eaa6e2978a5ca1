/*
 * Counts how many UTF-16 chars the first code points of a UTF-8 byte array decode to, and offers
 * hex-digit helpers. countUtf8Chars sorts each lead byte by a signed shift, checks the
 * continuation bytes, and rebuilds the code point with XOR masks. It rejects overlong forms,
 * surrogates, out-of-range values and certain control or replacement code points, and stops after
 * maxChars code points.
 */
package okio.util

import okio.Buffer
import okio.ByteString

object Utf8Utils {

    /**
     * Returns -1 for input rejected within the first maxChars code points. maxChars 0 returns 0,
     * and a negative maxChars never equals dc, so the whole array is checked. Example: bytes 61 C3
     * A9 with maxChars 1 count 'a', then break at the second code point and return 1.
     */
    fun utf8PrefixLength(bytes: ByteArray, maxChars: Int): Int =
        countUtf8Chars(bytes, maxChars)

    /**
     * Accepts 0-9, a-f and A-F, so 'F' gives 15; any other char throws IllegalArgumentException.
     */
    fun hexDigitValue(c: Char): Int = c.decodeHexDigit()

    private fun countUtf8Chars(bs: ByteArray, maxChars: Int): Int {
        val size = bs.size
        var index = 0
        var chars = 0
        // dc counts code points reached. dc++ == maxChars compares the old count, so the walk
        // stops at the first code point past the limit, and any error found there is not reported.
        var dc = 0

        while (index < size) {
            val c = bs[index].toInt()
            when {
                c >= 0 -> {
                    if (dc++ == maxChars) break
                    if (c.isCorruptChar()) return -1
                    chars += if (c < 0x10000) 1 else 2
                }
                // Bytes are signed, so a 110xxxxx lead shifted right by 5 gives -2. Example: 0xC3
                // is -61, and -61 shr 5 is -2.
                c shr 5 == -2 -> {
                    if (size <= index + 1) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c2 = bs[index + 1].toInt()
                    if (c2 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    // XOR with 0x0f80 cancels the sign-extended lead bits and the continuation
                    // marker. Example: C3 A9 gives 0xE9.
                    val cp = c2 xor 0x0f80 xor (c shl 6)
                    // A value below 0x80 is an overlong two-byte form.
                    if (cp < 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    if (dc++ == maxChars) break
                    if (cp.isCorruptChar()) return -1
                    chars += if (cp < 0x10000) 1 else 2
                    index++
                }
                c shr 4 == -2 -> {
                    if (size <= index + 2) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c2 = bs[index + 1].toInt()
                    if (c2 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c3 = bs[index + 2].toInt()
                    if (c3 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val cp = c3 xor (c2 shl 6) xor (c shl 12) xor 0xfffe1f80.toInt()
                    // Values below 0x800 are overlong, and 0xd800..0xdfff are surrogates that
                    // UTF-8 may not encode.
                    when {
                        cp < 0x800 -> {
                            if (dc++ == maxChars) break else return -1
                        }
                        cp in 0xd800..0xdfff -> {
                            if (dc++ == maxChars) break else return -1
                        }
                        else -> {
                            if (dc++ == maxChars) break
                            if (cp.isCorruptChar()) return -1
                            chars += if (cp < 0x10000) 1 else 2
                            index += 2
                        }
                    }
                }
                c shr 3 == -2 -> {
                    if (size <= index + 3) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c2 = bs[index + 1].toInt()
                    if (c2 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c3 = bs[index + 2].toInt()
                    if (c3 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val c4 = bs[index + 3].toInt()
                    if (c4 and 0xc0 != 0x80) {
                        if (dc++ == maxChars) break else return -1
                    }
                    val cp = c4 xor (c3 shl 6) xor (c2 shl 12) xor (c shl 18) xor 0x381f80
                    // Values above 0x10ffff lie outside Unicode; values below 0x10000 are overlong
                    // four-byte forms.
                    if (cp > 0x10ffff) {
                        if (dc++ == maxChars) break else return -1
                    }
                    when {
                        cp in 0xd800..0xdfff -> {
                            if (dc++ == maxChars) break else return -1
                        }
                        cp < 0x10000 -> {
                            if (dc++ == maxChars) break else return -1
                        }
                        else -> {
                            if (dc++ == maxChars) break
                            if (cp.isCorruptChar()) return -1
                            chars += if (cp < 0x10000) 1 else 2
                            index += 3
                        }
                    }
                }
                else -> if(dc++ == maxChars) break else return -1
            }
            // Moves past the lead byte; multi-byte branches have already added their continuation
            // count.
            index++
        }

        // chars counts UTF-16 units, so code points at or above 0x10000 add 2.
        return chars
    }

    /** Writes `byteCount` bytes of this string, starting at `offset`, to `buffer`. */
    fun ByteString.writeTo(buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.write(this, offset, byteCount)
    }

    /**
     * True for C0 controls other than LF and CR (tab, 0x09, included), for 0x7F..0x9F, and for
     * U+FFFD.
     */
    private fun Int.isCorruptChar(): Boolean {
        return (this != 0x000A /*LF*/ &&
                this != 0x000D /*CR*/ &&
                (this in 0x0000..0x001F ||
                this in 0x007F..0x009F)) ||
                this == 0x000FFFD
    }

    /** The translation table of nibbles to hex digits. */
    val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    private fun Char.decodeHexDigit(): Int {
        return when (this) {
            in '0'..'9' -> this - '0'
            in 'a'..'f' -> this - 'a' + 10
            in 'A'..'F' -> this - 'A' + 10
            else -> {
                throw IllegalArgumentException("Unexpected hex digit: $this")
            }
        }
    }
}

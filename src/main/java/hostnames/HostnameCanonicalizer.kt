package hostnames

import java.net.IDN
import java.net.InetAddress
import java.util.Locale
import okio.Buffer

/**
 * Control characters, DEL and above, or any listed delimiter make the host invalid.
 */
private fun containsInvalidHostChars(out: String): Boolean {
    for (c in out) {
        if (c.code <= 0x1f || c.code >= 0x7f) {
            // These characters are disallowed in hostnames.
            return true
        }
        if (" #%/:?@[\\]".indexOf(c) != -1) {
            // These characters are disallowed as well.
            return true
        }
    }
    return false
}

/**
 * Parses a dotted IPv4 address from [input] into [address] starting at [addressOffset].
 * Returns false if the input is not a valid IPv4 address.
 */
private fun parseIpv4Address(
    input: String,
    pos: Int,
    limit: Int,
    address: ByteArray,
    addressOffset: Int
): Boolean {
    var newPos = pos
    var b = addressOffset
    while (true) {
        // Input may end only after exactly four groups, so "1.2.3" fails.
        if (newPos >= limit) {
            return b == addressOffset + 4
        }
        if (b == address.size) return false // Too many groups.
        if (b != addressOffset) {
            if (input[newPos] != '.') {
                return false // Expected dot.
            }
            newPos++
        }
        var value = 0
        val groupOffset = newPos
        while (newPos < limit) {
            val c = input[newPos]
            if (c < '0' || c > '9') break
            if (value == 0 && groupOffset != newPos) {
                return false // Reject unnecessary leading '0's.
            }
            value = value * 10 + c.code - '0'.code
            if (value > 255) {
                return false // Value out of range.
            }
            newPos++
        }
        val groupLength = newPos - groupOffset
        if (groupLength == 0) {
            return false // No digits.
        }
        address[b++] = value.toByte()
    }
}

/**
 * Returns null for malformed text; allows one "::" and a trailing dotted IPv4 part.
 */
private fun parseIpv6Address(input: String, pos: Int, limit: Int): InetAddress? {
    val address = ByteArray(16)
    var b = 0
    var compress = -1
    var groupOffset = -1
    var newPos = pos
    while (true) {
        if (newPos >= limit) {
            break
        }
        if (b == address.size) return null // Too many groups.
        // Read a delimiter.
        if (newPos + 2 <= limit && input.startsWith("::", newPos)) {
            // Compression "::" delimiter, which is anywhere in the input, including its
            // prefix.
            if (compress != -1) return null // Multiple "::" delimiters.
            newPos += 2
            // Reserve one zero group for "::", so eight explicit groups plus "::" are rejected.
            b += 2
            compress = b
            if (newPos == limit) break
        } else if (b != 0) {
            // Group separator ":" delimiter.
            if (input.startsWith(":", newPos)) {
                newPos++
            } else if (input.startsWith(".", newPos)) {
                // The last hex group was really the first octet: reparse from its start over its
                // two bytes.
                if (!parseIpv4Address(input, groupOffset, limit, address, b - 2)) return null
                b += 2 // We've consumed two bytes!
                break
            } else {
                return null // Wrong delimiter.
            }
        }
        // Read a group, one to four hex digits.
        var value = 0
        groupOffset = newPos
        while (newPos < limit) {
            val hexDigit = HexDigits.digit(input[newPos])
            if (hexDigit == -1) break
            value = (value shl 4) + hexDigit
            newPos++
        }
        val groupLength = newPos - groupOffset
        if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.
        // We've successfully read a group. Assign its value to our byte array.
        address[b++] = (value ushr 8 and 0xff).toByte()
        // High byte first, so group "abcd" stores 0xab then 0xcd.
        address[b++] = (value and 0xff).toByte()
    }
    // All done. If compression happened, we need to move bytes to the right place in the
    // address. Here's a sample:
    //
    //      input: "1111:2222:3333:4444::7777:8888"
    //     before: { 11, 11, 22, 22, 33, 33, 44, 44, 00, 00, 77, 77, 88, 88, 00, 00}
    //   compress: 10
    //          b: 14
    //      after: { 11, 11, 22, 22, 33, 33, 44, 44, 00, 00, 00, 00, 77, 77, 88, 88}
    if (b != address.size) {
        if (compress == -1) return null // Address didn't have compression or enough groups.
        // Shift bytes after "::" to the end: compress 10, b 14 moves bytes 10..13 to 12..15.
        System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
        // Zero the gap left behind, here bytes 10 and 11.
        address.fill(0, compress, compress + (address.size - b))
    }
    return InetAddress.getByAddress(address)
}

/**
 * Formats a 16-byte IPv6 address as text, writing the longest run of at least two
 * zero groups as "::".
 */
private fun compressIpv6(address: ByteArray): String {
    // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
    var longestRunOffset = -1
    var longestRunLength = 0
    var i = 0
    while (i < address.size) {
        var currentRunOffset: Int
        currentRunOffset = i
        while (currentRunOffset < 16 && address[currentRunOffset].toInt() == 0 && address[currentRunOffset + 1].toInt() == 0) {
            currentRunOffset += 2
        }
        val currentRunLength = currentRunOffset - i
        // Strict > keeps the earliest of equal runs; >= 4 bytes needs two zero groups.
        if (currentRunLength > longestRunLength && currentRunLength >= 4) {
            longestRunOffset = i
            longestRunLength = currentRunLength
        }
        // The group that ended the run is nonzero, so it is skipped as well.
        i = currentRunOffset + 2
    }
    val result = Buffer()
    i = 0
    while (i < address.size) {
        if (i == longestRunOffset) {
            result.writeByte(':'.code)
            i += longestRunLength // Skip the compressed range.
            // A run at the end gets its second ':' here; all zeros gives "::".
            if (i == 16) result.writeByte(':'.code)
            continue
        }
        if (i > 0) result.writeByte(':'.code)
        val group = address[i].toInt() and 0xff shl 8 or (address[i + 1].toInt() and 0xff)
        // Hex without leading zeros: group 0x00ab prints "ab".
        result.writeHexadecimalUnsignedLong(group.toLong())
        i += 2
    }
    return result.readUtf8()
}

/**
 * If [host] is an IPv6 address, returns its canonical text form.
 * Otherwise returns the ASCII form of [host] in lower case, or null if it is not a valid host name.
 */
fun canonicalizeHost(host: String): String? {
    // If the input contains a :, it’s an IPv6 address.
    return if (host.contains(":")) {
        // If the input is encased in square braces "[...]", drop 'em.
        val inetAddress = when {
            // Only a matching bracket pair is stripped; a lone bracket fails the hex parse.
            host.startsWith("[") && host.endsWith("]") -> {
                parseIpv6Address(host, 1, host.length - 1)
            }
            else -> {
                parseIpv6Address(host, 0, host.length)
            }
        }
        inetAddress?.let {
            when (it.address.size) {
                16 -> {
                    compressIpv6(it.address)
                }
                4 -> {
                    it.hostAddress
                }
                else -> throw AssertionError("Invalid IPv6 address: '$host'")
            }
        }
    } else {
        // If the input is an invalid hostname, bail out.
        try {
            // Locale.US keeps lower-casing independent of the default locale; invalid IDN input
            // throws, caught below.
            val result = IDN.toASCII(host).lowercase(Locale.US)
            when {
                result.isEmpty() -> null
                // toASCII without flags skips STD3 checks, so delimiters must be rejected here.
                containsInvalidHostChars(result) -> null
                else -> result
            }
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}

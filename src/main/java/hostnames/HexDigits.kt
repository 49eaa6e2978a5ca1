package hostnames

object HexDigits {

    /** The value of a hex digit (either case), or -1 for any other character. */
    fun digit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> -1
    }
}

/*
 * Formats car plate strings, money amounts, fuel and mileage text, and trims leading slashes.
 */
package ru.belnolor.util.extensions

import java.math.BigDecimal

// Removes whitespace and puts a space wherever digits and letters meet
fun String.asCarNumber(): String = buildString {
    // Appends firstChar as a side effect, then reports whether a digit/letter boundary follows it.
    // With "A123BC" this builds "A 123 BC".
    fun delimiterNecessary(firstChar: Char?, lastChar: Char?): Boolean {
        if (firstChar != null) append(firstChar)
        return lastChar != null &&
            (
                Character.isDigit(firstChar!!) && !Character.isDigit(lastChar) ||
                    !Character.isDigit(firstChar) && Character.isDigit(lastChar)
                )
    }

    val formattedString = this@asCarNumber.replace("\\s".toRegex(), "")
    for (i in formattedString.indices step 1) {
        val firstChar: Char? = formattedString.getOrNull(i)
        val lastChar: Char? = formattedString.getOrNull(i + 1)
        if (delimiterNecessary(firstChar, lastChar)) append(" ")
    }
}

/**
 * Formats with the default locale and then turns a comma separator into a dot. So 12 gives "12"
 * and 12.5 gives "12.50".
 */
fun BigDecimal.toAmountString() = String.format("%.2f", this)
    .replace(",", ".")
    .removeSuffix(".00").run {
        if (this.endsWith(".")) {
            this.removeSuffix("0")
        } else this
    }

/**
 * Takes fixed positions and needs at least 6 characters. For example, "A123BC77" gives "A 123 BC".
 */
fun String.toCarNumber(): String = "${this[0]} ${this.substring(1, 4)} ${this.substring(4, 6)}"

/**
 * Walks back over trailing digits, so "A123BC77" gives "77"; with no trailing digits the result is
 * empty.
 */
fun String.toCarNumberRegion(): String {
    var len: Int = length
    while (len > 0) {
        if (!Character.isDigit(this[len - 1])) { break }
        len--
    }
    return this.substring(len)
}

/**
 * For example, "A123BC77" gives "A 123 BC 77".
 */
fun String.toFullCarNumber(): String {
    return "${toCarNumber()} ${toCarNumberRegion()}"
}

/**
 * Removes spaces and percent signs before parsing, so "75 %" gives 0.75. Non-numeric text throws
 * NumberFormatException.
 */
fun String.toFuelPercentage() = (replace(" ", "").replace("%", "").toInt()) / 100f

/**
 * Parses the first whitespace-separated token through Float, so "12345.6 km" gives 12345.
 */
fun String.toMillage(): Int {
    return split("\\s+".toRegex()).let { items ->
        if (items.isNotEmpty()) items[0].toFloat().toInt() else 0
    }
}

fun Int.toStringOrEmpty(): String {
    return when (this) {
        0 -> ""
        else -> toString()
    }
}

/**
 * Returns an empty string for null and strips every leading '/'.
 */
fun String?.trimSplash(): String {
    if (this == null) return ""
    return dropWhile { it == '/' }.toString()
}

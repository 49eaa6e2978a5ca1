/*
 * Gives null defaults for primitives, Boolean-to-int conversion, rounding, and string rendering of
 * numbers and colour opacity.
 */
package ru.belnolor.util.extensions

import java.math.BigDecimal
import kotlin.math.round

fun Float?.orZero(): Float = this ?: 0f

fun Double?.orZero(): Double = this ?: 0.0

fun Int?.orZero(): Int = this ?: 0

fun Int?.orOne(): Int = this ?: 1

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.orTrue(): Boolean = this ?: true

fun Long?.toStringOrEmpty(): String {
    return this?.toString().orEmpty()
}

fun Long?.orZero(): Long {
    return (this ?: 0).toLong()
}

fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * For example, 3.14159f with 2 decimals: the multiplier is 100, round(314.159) is 314, and the
 * result is 3.14.
 */
fun Float.round(decimals: Int): Float {
    var multiplier = 1.0f
    repeat(decimals) { multiplier *= 10 }
    return round(this * multiplier) / multiplier
}

/**
 * Values with a fractional part keep their plain decimal digits, so 2.5 gives "2.5". Other values
 * go through longValueExact, which prints no decimal point.
 */
fun Double.asEffectiveValue(): String {
    return BigDecimal.valueOf(this)
        .let { decimal ->
            if (decimal.remainder(BigDecimal.ONE) != BigDecimal.valueOf(0.0)
            ) decimal
                .toPlainString()
            else decimal.longValueExact().toString()
        }
}

/**
 * Going through toString keeps the short decimal form, so 0.1f becomes 0.1 rather than
 * 0.10000000149...
 */
fun Float.asEffectiveValue() = toString().toDouble().asEffectiveValue()

fun Float?.asPercentValue() = this?.orZero()?.asEffectiveValue()?.plus("%").orEmpty()

/**
 * Prefixes an alpha byte to the colour. For example, opacity 0.5 gives 0.5*100*255/100 = 127.5,
 * which truncates to 127, or "7f"; so "#FF0000" becomes "#7fFF0000".
 */
fun String.getAHexColor(opacity: Float):String {
    if (isBlank()) return this
    return ("#" +
        Integer.toHexString(
            ((opacity.times(100)).times(255)
                .div(100)).toInt()).padStart(2, '0')).plus(this.replace("#", ""))
}

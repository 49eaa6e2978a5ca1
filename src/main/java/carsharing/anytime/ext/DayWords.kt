package carsharing.anytime.ext

import android.view.View

/**
 * The word "day" in the Russian plural form that follows the number n: 1 and 21 give "День",
 * 2..4 and 22 give "Дня", 0, 5..20 and 111 give "Дней". Called on the view the word is shown
 * beside.
 */
fun View?.pluralDayWord(n: Int): String = when {
    n % 100 in 11..14 -> "Дней"
    n % 10 == 1 -> "День"
    n % 10 in 2..4 -> "Дня"
    else -> "Дней"
}

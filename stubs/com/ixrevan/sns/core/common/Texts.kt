// Stand-in for the identity-verification SDK's text helpers (com.ixrevan.sns.core.common; its core
// module is not in the tree): SDK strings are looked up by name among the app's string resources.
package com.ixrevan.sns.core.common

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat

fun Context.getStringResource(key: String): CharSequence {
    val id = resources.getIdentifier(key, "string", packageName)
    return if (id == 0) "" else getText(id)
}

fun getStringResource(context: Context, id: Int): CharSequence = context.getText(id)

/** The text of the first key that has one, or "". */
fun getFirstNotEmptyText(context: Context, vararg keys: String): CharSequence =
    keys.asSequence().map { context.getStringResource(it) }.firstOrNull { it.isNotEmpty() } ?: ""

fun String.toSpanned(context: Context): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

// Stand-in for the identity-verification SDK's text helpers (com.ixrevan.sns.core.common; its core
// module is not in the tree): SDK strings are looked up by name among the app's string resources.
package com.ixrevan.sns.core.common

import android.content.Context
import android.text.Spanned
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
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

/** The text with its HTML markup applied. */
fun CharSequence.resolve(context: Context): CharSequence = toString().toSpanned(context)

fun formatText(data: String, context: Context): CharSequence = data.toSpanned(context)

/** Links in the text are clickable and their URL goes to the block instead of the browser. */
fun TextView.urlClicks(block: (String) -> Unit) {
    movementMethod = LinkMovementMethod.getInstance()
    val text = SpannableString(text)
    text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        text.removeSpan(span)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = block(span.url)
        }, start, end, 0)
    }
    this.text = text
}

fun TextView.onLinkClick(block: (String) -> Unit) = urlClicks(block)

/** Links in the text go to the block, when there is one. */
fun TextView.setOnLinkClickListener(block: ((String) -> Unit)?) {
    if (block != null) urlClicks(block)
}

fun getStringByName(context: Context, name: String): String = context.getStringResource(name).toString()

fun getStringIdByName(context: Context, name: String): Int =
    context.resources.getIdentifier(name, "string", context.packageName)

/** The label, with a mark when the field is required. */
fun toFieldLabel(label: String, context: Context, required: Boolean): CharSequence = if (required) "$label *" else label

/** A question's title, with the mark of a required field. */
fun CharSequence.appendRequiredMark(context: Context, required: Boolean?): CharSequence =
    if (required == true) android.text.SpannableStringBuilder(this).append(" *") else this

/** The text as a request header may carry it: percent-encoded UTF-8. */
fun String.toHeaderValue(): String = java.net.URLEncoder.encode(this, "UTF-8")

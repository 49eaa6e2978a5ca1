/*
 * Helpers that turn strings into styled text, formatted phone numbers and Base64. The CharSequence
 * HTML parser sends its plain text through the String parser and then puts the input's spans back.
 * The others work on their own and choose an API by SDK level.
 */
package ru.belnolor.util.android.extensions

import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Base64
import ru.belnolor.util.android.data.DeliHtmlTagHandler
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

@Suppress("DEPRECATION")
fun CharSequence.fromHtml(): Spanned {
    val res = SpannableString(toString().fromHtml())
    // Every span on the input is stretched over the whole result, so the positions those spans had
    // in the input are lost.
    val spannedSpans = SpannableStringBuilder(this).getSpans(0, length, Any::class.java)
    spannedSpans.forEach {
        res.setSpan(it, 0, res.length, 0)
    }
    return res
}

@Suppress("DEPRECATION")
fun String.fromHtml(): Spanned =
    when {
        // Newlines become <br> because HTML would otherwise collapse them; for example "a\nb" is
        // shown on two lines.
        Build.VERSION.SDK_INT >= 24 -> Html.fromHtml(
            "<html><body>${replace("\n", "<br>")}</body></html>",
            Html.FROM_HTML_MODE_LEGACY,
            null,
            DeliHtmlTagHandler.instance
        )
        else -> Html.fromHtml("<html><body>${replace("\n", "<br>")}</body></html>", null, DeliHtmlTagHandler.instance)
    }

@Suppress("DEPRECATION")
fun String.getFormatedPhone(): String =
    with(if (contains("+")) this else "+$this") {
        when {
            Build.VERSION.SDK_INT >= 21 -> PhoneNumberUtils.formatNumber(this, Locale.getDefault().country)
            else -> PhoneNumberUtils.formatNumber(this)
        }
    }


fun ByteArray.encodeToStringToBase64(): String =
    Base64.encodeToString(this, Base64.DEFAULT)


fun String.getBase64FromPath(): String =
    try {
        val file = File(this)
        val bytes = ByteArray(file.length().toInt() + 100)
        val bufferedInputStream = FileInputStream(file)
        val base64length = bufferedInputStream.use { it.read(bytes) }
        Base64.encodeToString(bytes, 0, base64length, Base64.NO_WRAP)
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }


/**
 * Uses the default locale with thousands grouping; for example, 1234.5f gives "1,234.50" in an
 * English locale.
 */
fun Float.formatFloatToTwoSignAfter(): String = String.format("%,.02f", this)

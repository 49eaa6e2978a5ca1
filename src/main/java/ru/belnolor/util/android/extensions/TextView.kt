/*
 * Restyles a TextView and lets a property be backed by its text. changeStyle applies a text
 * appearance and also any lineHeight the style defines. The two delegates differ only in whether
 * the written text is parsed as HTML before it is shown.
 */
package ru.belnolor.util.android.extensions

import android.content.Context
import android.os.Build
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ru.belnolor.util_android.R

fun TextView.changeStyle(styleId: Int) {
    TextViewCompat.setTextAppearance(this, styleId)
    // The style's lineHeight is read on its own and applied only when present, with -1 meaning
    // absent. The attribute array must be recycled afterwards.
    val attrs = context.obtainStyledAttributes(styleId, R.styleable.AppCompatTextView)
    val lineHeight = attrs.getDimensionPixelSize(R.styleable.AppCompatTextView_lineHeight, -1)
    if (lineHeight != -1) {
        TextViewCompat.setLineHeight(this, lineHeight)
    }
    attrs.recycle()
}

fun TextView.changeTextAppearance(context: Context, resId: Int) {
    when {
        // Below API 23 only the overload that takes a Context exists.
        Build.VERSION.SDK_INT < 23 -> setTextAppearance(context, resId)
        else -> setTextAppearance(resId)
    }
}

fun TextView.charsValue(
    onValueSet: (TextView, CharSequence) -> Unit = { _, _ -> }
): ReadWriteProperty<Any, CharSequence> =
        object : ReadWriteProperty<Any, CharSequence> {
            override fun getValue(thisRef: Any, property: KProperty<*>): CharSequence = text

            override fun setValue(thisRef: Any, property: KProperty<*>, value: CharSequence) {
                text = value
                onValueSet(this@charsValue, value)
            }
        }

fun TextView.textValue(
    onValueSet: (TextView, CharSequence) -> Unit = { _, _ -> }
): ReadWriteProperty<Any, CharSequence> =
        object : ReadWriteProperty<Any, CharSequence> {
            override fun getValue(thisRef: Any, property: KProperty<*>): CharSequence = text

            override fun setValue(thisRef: Any, property: KProperty<*>, value: CharSequence) {
                // The view shows the parsed HTML, but onValueSet gets the raw value, and reads
                // return the parsed text.
                text = value.fromHtml()
                onValueSet(this@textValue, value)
            }
        }

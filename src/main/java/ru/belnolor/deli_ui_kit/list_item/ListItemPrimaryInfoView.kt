/*
 * Holds the title, secondary title and subtitle text views of a list row, inflated from
 * view_list_item_primary_info when constructed. Each text setter can parse HTML and shows its view
 * only for non-blank text. The color, style and spacing setters take already-resolved non-null
 * values, which ListItem supplies after applying its fallbacks.
 */
package ru.belnolor.deli_ui_kit.list_item

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.view_list_item_primary_info.view.vListItemSubtitle
import kotlinx.android.synthetic.main.view_list_item_primary_info.view.vListItemTitle
import kotlinx.android.synthetic.main.view_list_item_primary_info.view.vListItemTitleSecondary

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.changeStyle
import ru.belnolor.util.android.extensions.fromHtml
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.visibleIf

class ListItemPrimaryInfoView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        // Has to run before any setter, since the synthetic text view properties resolve to
        // children of this inflated layout.
        inflate(R.layout.view_list_item_primary_info)
    }

    fun setSubTitle(value: CharSequence, isHtml: Boolean) {
        vListItemSubtitle.apply {
            // Visibility is judged on the raw value before HTML parsing, so a blank string hides
            // the subtitle and any other string shows it.
            text = if (isHtml) value.fromHtml() else value
            visibleIf(value.isNotBlank())
        }
    }

    fun setSubTitleClickListener(action: (() -> Unit)?) {
        // Null removes any listener; otherwise the lambda is wrapped in a View.OnClickListener.
        vListItemSubtitle.setOnClickListener(action?.let { View.OnClickListener { action() } })
    }

    fun setSubTitleColor(colorStateList: ColorStateList) {
        vListItemSubtitle.setTextColor(colorStateList)
        // The link color is set to match the text color, so links from parsed HTML take the same
        // colors as the rest of the text.
        vListItemSubtitle.setLinkTextColor(colorStateList)
    }

    /**
     * Only the top padding changes; the other three sides keep their current values.
     */
    fun setSubTitleSpacing(value: Int) {
        vListItemSubtitle.apply {
            setPadding(
                paddingLeft, value, paddingRight,
                paddingBottom
            )
        }
    }

    fun setSubTitleStyle(@StyleRes value: Int) = vListItemSubtitle.changeStyle(value)

    fun setTitle(value: CharSequence, isHtml: Boolean) {
        vListItemTitle.apply {
            text = if (isHtml) value.fromHtml() else value
            // Same visibility rule as the subtitle: blank raw text hides the title.
            visibleIf(value.isNotBlank())
        }
    }

    fun setTitleColor(colorStateList: ColorStateList) {
        vListItemTitle.setTextColor(colorStateList)
        vListItemTitle.setLinkTextColor(colorStateList)
    }

    fun setTitleSecondary(value: CharSequence, isHtml: Boolean) {
        vListItemTitleSecondary.apply {
            text = if (isHtml) value.fromHtml() else value
            visibleIf(value.isNotBlank())
        }
    }

    fun setTitleSecondaryColor(colorStateList: ColorStateList) {
        // Unlike the title and subtitle, the link text color is left unchanged here.
        vListItemTitleSecondary.setTextColor(colorStateList)
    }

    fun setTitleSecondaryStyle(@StyleRes value: Int) = vListItemTitleSecondary.changeStyle(value)

    fun setTitleStyle(@StyleRes value: Int) = vListItemTitle.changeStyle(value)
}

/*
 * A list item whose secondary content is a titled switch. The init block reads styled attributes,
 * falling back to the R.style.SwitcherListItem defaults, and pushes tint colors, title, checked
 * state and enabled state into the secondary view. It then wires clicks and installs that view
 * with setListItemSecondaryInfo. The public setters write through to the same secondary view, so
 * this class keeps only the click action and the attribute colors.
 */
package ru.belnolor.deli_ui_kit.list_item.switcher

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.list_item.ListItem
import ru.belnolor.util.android.extensions.onAttrs

open class SwitcherListItem @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null
) : ListItem(context, attrs) {

    /**
     * Starts as a no-op, so clicks before setOnClickListenerAction is called do nothing.
     */
    private var onClickListenerAction: () -> Unit = {}

    /**
     * Built without this item's attrs; its settings come through the setters. The first access
     * inside onAttrs creates it.
     */
    private val secondaryView by lazy {
        SwitcherListItemSecondaryView(context, null)
    }

    /**
     * Stays null until the onAttrs block runs; until then, the color setters have no fallback and
     * pass null through.
     */
    private var configCache: SwitcherListItemUiConfig? = null

    /**
     * Holds no state of its own; it reads and writes the switch's checked value.
     */
    var isCheckedState: Boolean
        get() = secondaryView.switch
        set(value) {
            secondaryView.switch = value
        }

    init {
        onAttrs(
            attrs,
            R.styleable.SwitcherListItem,
            0,
            R.style.SwitcherListItem
        ) {
            // Cached so that a later setSwitchThumbColor(null) or setSwitchTrackColor(null)
            // restores these attribute colors.
            configCache = SwitcherListItemUiConfig(
                thumbColor = getColorStateList(R.styleable.SwitcherListItem_switcher_list_item_thumb_color),
                trackColor = getColorStateList(R.styleable.SwitcherListItem_switcher_list_item_track_color)
            )

            setSwitchThumbColor(configCache?.thumbColor)
            setSwitchTrackColor(configCache?.trackColor)

            setSwitchTitle(getString(R.styleable.SwitcherListItem_switcher_list_item_switch_title).orEmpty())
            // A missing attribute leaves the switch unchecked.
            isCheckedState = getBoolean(
                R.styleable.SwitcherListItem_switcher_list_item_is_checked,
                false
            )
            // A missing attribute leaves the switch enabled.
            setEnabledState(getBoolean(R.styleable.SwitcherListItem_switcher_list_item_is_enabled, true))
        }
        // The listener calls through the field, so replacing the action later takes effect without
        // registering again.
        secondaryView.setOnClickListener { onClickListenerAction() }
        setListItemSecondaryInfo(secondaryView)
    }

    /**
     * The secondary view also enables or disables the switch itself and its own clickability.
     */
    fun setEnabledState(enabled: Boolean) {
        secondaryView.isEnabled = enabled
    }

    /**
     * Replaces any earlier action; only one is held at a time.
     */
    fun setOnClickListenerAction(onClickListenerAction: () -> Unit) {
        this.onClickListenerAction = onClickListenerAction
    }

    /** Falls back to the color from the view attributes when [thumbColor] is null. */
    fun setSwitchThumbColor(thumbColor: ColorStateList?) {
        secondaryView.setThumbColor(thumbColor ?: configCache?.thumbColor)
    }

    /** Falls back to the color from the view attributes when [trackColor] is null. */
    fun setSwitchTrackColor(trackColor: ColorStateList?) {
        secondaryView.setTrackColor(trackColor ?: configCache?.trackColor)
    }

    fun setSwitchTitle(text: CharSequence) {
        secondaryView.title = text
    }

}

/*
 * Hosts the single action button of a list item, inflated from its layout, and applies background,
 * text colour and visibility as one config. The last applied config is kept so that a visibility
 * change can reapply it with only that flag altered.
 */
package ru.belnolor.deli_ui_kit.list_item.button

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_list_item_button.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.domain.InMemoryCache
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.android.extensions.visibleIf

class ButtonListItemSecondaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Holds the last config given to setUiConfig; until the first call it holds none.
     */
    private val configCache = InMemoryCache<ButtonListItemSecondaryUiConfig>()

    // Разметка должна быть загружена до привязки делегата текста к кнопке
    init {
        inflate(R.layout.view_list_item_button)
    }

    var actionText: CharSequence by vListItemButton.textValue()

    fun mutateActionButtonVisibility(visible: Boolean) {
        // With no stored config the call does nothing; otherwise the whole config is reapplied, so
        // background and colour are set again too.
        configCache.get()?.let { config ->
            setUiConfig(config.copy(actionButtonIsVisible = visible))
        }
    }

    fun setOnClickAction(actionButtonClickAction: () -> Unit) {
        vListItemButton.setOnClickListener {
            actionButtonClickAction.invoke()
        }
    }

    fun setUiConfig(config: ButtonListItemSecondaryUiConfig) {
        // Stored before applying, so a later visibility change starts from this config.
        configCache.put(config)
        with(vListItemButton) {
            setBackgroundResource(config.bgResId)
            // setTextColor takes a colour value, so this field must hold a resolved colour, as
            // ButtonListItem supplies through getColor.
            setTextColor(config.actionTextColorResId)
            visibleIf(config.actionButtonIsVisible)
        }
    }
}

package ru.belnolor.deli_ui_kit.list_item.button

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.list_item.ListItem
import ru.belnolor.util.android.extensions.onAttrs

/**
 * Компонент списка с кнопкой-действием справа.
 *
 * Настраиваемые аттрибуты в xml:
 *
 * Родительские параметры:
 * [ListItem]
 *
 * button_list_item_background - фон кнопки. Принимает в себя drawable ресурс.
 *
 * button_list_item_action_is_visible - видимость кнопки-действия;
 *
 * button_list_item_action_text - текст кнопки-действия;
 *
 * button_list_item_action_text_color - цвет текста в кнопке-действии;
 *
 */
class ButtonListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ListItem(context, attrs) {

    /**
     * Built without this item's attrs; its settings come through the setters. Its first use is
     * inside the init block below, so it always exists before setListItemSecondaryInfo runs.
     */
    private val secondaryView by lazy { ButtonListItemSecondaryView(context, null) }

    init {
        // Values not set in xml fall back to the R.style.ButtonListItem style.
        onAttrs(attrs, R.styleable.ButtonListItem, 0, R.style.ButtonListItem) {
            // A missing text attribute becomes an empty string.
            setActionText(getString(R.styleable.ButtonListItem_button_list_item_action_text).orEmpty())

            // The text color is resolved here to a color value, not a resource id, because
            // setTextColor applies it directly. The button is visible by default.
            setUiConfig(
                ButtonListItemSecondaryUiConfig(
                    bgResId = getResourceId(R.styleable.ButtonListItem_button_list_item_background, R.drawable.bg_red_brick_corner_12),
                    actionTextColorResId = getColor(
                        R.styleable.ButtonListItem_button_list_item_action_text_color,
                        ContextCompat.getColor(context, R.color.day_bg)
                    ),
                    actionButtonIsVisible = getBoolean(
                        R.styleable.ButtonListItem_button_list_item_action_is_visible,
                        true
                    )
                )
            )
        }

        // Attached only after the text and config are applied.
        setListItemSecondaryInfo(secondaryView)
    }

    /**
     * Changes only visibility and keeps the background and text color from the last config.
     */
    fun mutateActionButtonVisibility(visible: Boolean) = secondaryView.mutateActionButtonVisibility(visible)

    fun setActionText(text: String) {
        secondaryView.actionText = text
    }

    /**
     * Replaces any earlier click action.
     */
    fun setOnButtonClickAction(actionButtonClickAction: () -> Unit) {
        secondaryView.setOnClickAction(actionButtonClickAction)
    }

    fun setUiConfig(config: ButtonListItemSecondaryUiConfig) {
        secondaryView.setUiConfig(config)
    }

}

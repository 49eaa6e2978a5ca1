package ru.belnolor.deli_ui_kit.list_item

import androidx.annotation.DrawableRes
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.toPx

/**
 * Класс [ListItemSection] представляет режим отображения list item в списке (секции)
 * Доступны: display-режим без границ, одиночная секция, три режима для задания первого, среднего и
 * последнего list item в секции
 */
sealed class ListItemSection(
		@DrawableRes val backgroundId: Int,
		open val sidePadding: Int
) {

    /**
     * Unlike the other sections, None defaults to zero side padding. Equality of these data
     * classes compares only the class and sidePadding, since backgroundId is fixed per subclass.
     */
    data class None(override val sidePadding: Int = 0) :
			ListItemSection(R.drawable.dw_list_item_section_position_none, sidePadding)

	data class Sole(override val sidePadding: Int =
			defaultSectionPadding) : ListItemSection(R.drawable.dw_list_item_section_position_sole, sidePadding)

	data class Top(override val sidePadding: Int =
			defaultSectionPadding) : ListItemSection(R.drawable.dw_list_item_section_position_top, sidePadding)

	data class Middle(override val sidePadding: Int =
			defaultSectionPadding) : ListItemSection(R.drawable.dw_list_item_section_position_middle, sidePadding)

	data class Bottom(override val sidePadding: Int =
			defaultSectionPadding) : ListItemSection(R.drawable.dw_list_item_section_position_bottom, sidePadding)

	private companion object {

        /**
         * Computed once, on first access by any section, then shared by all of them; the result of
         * 20.toPx() is never recomputed afterwards.
         */
        @Deprecated(message = "Переопределение отступов системой дизайна отключено")
        @Suppress("DEPRECATION")
        val defaultSectionPadding by lazy { 20.toPx() }
    }
}

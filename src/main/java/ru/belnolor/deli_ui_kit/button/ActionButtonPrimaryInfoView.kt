/*
 * Builds a button body that shows a title, a secondary title and a subtitle between optional left
 * and right icons. Each text property goes through a textValue delegate whose callback hides its
 * view when the text is blank. Setting either icon reruns tint selection, spacer visibility and
 * horizontal bias. As a result, text alignment follows which icons are present unless overrideBias
 * pins it.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.view_action_button_primary_info.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon as setImageIcon
import ru.belnolor.util.android.extensions.changeStyle
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.android.extensions.visibleIf
import ru.belnolor.util.android.extensions.view.modify
import ru.belnolor.util.extensions.orFalse

class ActionButtonPrimaryInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * This block must stay above the delegate properties, because Kotlin runs init blocks and
     * initializers in declaration order and the delegates read the inflated child views.
     */
    init {
        inflate(R.layout.view_action_button_primary_info)
    }

    /**
     * The title and subtitle callbacks also rerun checkSpaceVisibility, because the spacers depend
     * on any text being non-blank; the secondary title does not affect them.
     */
    private val titleDelegate = vActionButtonTitle.textValue { view, s ->
        view.visibleIf(s.isNotBlank())
        checkSpaceVisibility()
    }
    private val titleSecondaryDelegate = vActionButtonTitleSecondary.textValue { view, s ->
        view.visibleIf(s.isNotBlank())
    }
    private val subTitleDelegate = vActionButtonSubtitle.textValue { view, s ->
        view.visibleIf(s.isNotBlank())
        checkSpaceVisibility()
    }
    /**
     * Holds the last color passed to setIconColor, which later icon assignments reuse.
     */
    private var cacheIconColor: ColorStateList? = null
    /**
     * When non-null, this value replaces the icon-based choice in checkTitlesBias.
     */
    private var overridedBias: Float? = null

    var title: CharSequence by titleDelegate
    var titleSecondary: CharSequence by titleSecondaryDelegate
    var subTitle: CharSequence by subTitleDelegate

    /**
     * A null icon and an empty icon both count as absent.
     */
    private val hasLeftIcon get() = leftIcon?.isNotEmpty().orFalse()
    private val hasRightIcon get() = rightIcon?.isNotEmpty().orFalse()

    var leftIcon: Icon? = null
        set(value) {
            // The field is assigned before setIcon, because that call reads hasLeftIcon.
            field = value
            vActionButtonIconLeft.setIcon(value)
        }

    var rightIcon: Icon? = null
        set(value) {
            field = value
            vActionButtonIconRight.setIcon(value)
        }

    private fun checkSpaceVisibility() {
        val anyVisibleTexts = title.isNotBlank() || subTitle.isNotBlank()
        // A spacer shows only when there is visible text and an icon on that side; for example, a
        // left icon with a blank title and subtitle keeps the left spacer hidden.
        vActionButtonLeftIconSpace.visibleIf(anyVisibleTexts && hasLeftIcon)
        vActionButtonRightIconSpace.visibleIf(anyVisibleTexts && hasRightIcon)
    }

    private fun checkTitlesBias() {
        // For example, a left icon alone gives 0.0, a right icon alone gives 1.0, and both or
        // neither give 0.5.
        val bias = overridedBias ?: when {
            hasLeftIcon && !hasRightIcon -> BIAS_LEFT
            !hasLeftIcon && hasRightIcon -> BIAS_RIGHT
            else -> BIAS_CENTER
        }
        modify {
            setHorizontalBias(R.id.vActionButtonTitle, bias)
            setHorizontalBias(R.id.vActionButtonSubtitle, bias)
        }
        // Only an exact 0.5 centers the text; any other bias, such as an overridden 0.3, aligns it
        // to the start.
        val gravity = if (bias == BIAS_CENTER) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
        vActionButtonTitle.gravity = gravity
        vActionButtonSubtitle.gravity = gravity
    }

    fun overrideBias(bias: Float?) {
        overridedBias = bias
        checkTitlesBias()
    }

    fun setSubTitleStyle(@StyleRes style: Int) = vActionButtonSubtitle.changeStyle(style)
    fun setSubTitleColor(color: ColorStateList) = vActionButtonSubtitle.setTextColor(color)
    fun setTitleStyle(@StyleRes style: Int) = vActionButtonTitle.changeStyle(style)
    fun setTitleColor(color: ColorStateList) = vActionButtonTitle.setTextColor(color)

    /**
     * Tints both icons at once, whatever their themeColor flag.
     */
    fun setIconColor(color: ColorStateList?) {
        vActionButtonIconLeft.imageTintList = color
        vActionButtonIconRight.imageTintList = color
        cacheIconColor = color
    }

    private fun ImageView.setIcon(
        icon: Icon?
    ) {
        // The cached tint is used only when the icon has themeColor set; otherwise, including for
        // a null icon, the tint is cleared.
        imageTintList = cacheIconColor.takeIf { icon?.themeColor.orFalse() }
        setImageIcon(icon = icon)
        checkSpaceVisibility()
        checkTitlesBias()
    }

    private companion object {
        const val BIAS_CENTER = 0.5f
        const val BIAS_LEFT = 0.0f
        const val BIAS_RIGHT = 1.0f
    }
}

/*
 * Builds a composite button from an inflated layout holding a background view, a primary info
 * block, a secondary parameter block, a bubble and a Lottie loader, and routes most setters to the
 * matching child. XML attributes are read once in init, starting with the style, so that later
 * color and text-style setters can fall back to it. The current style, height mode and width mode
 * are cached, and their setters skip equal values. The background drawable is rebuilt from the
 * style and height caches together whenever either changes. Changing the param text or icon
 * re-checks whether the secondary block is shown and moves the primary block between centered and
 * left-aligned.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RawRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.view.modify
import ru.belnolor.util.android.extensions.visibleIf
import ru.belnolor.util.extensions.orZero

/**
 * Кнопка с заголовком и описанием.
 */
class ActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    private val styleProvider by lazy { ActionButtonStyleProvider(context) }

    /**
     * Stroke width used by setBackground when the style gives no width, that is when its
     * strokeWidth is -1.
     */
    private val defaultStrokeWidth by lazy { getDimen(R.dimen.action_button_stroke_width) }
    /**
     * Fallback color used wherever the style cache or one of its colors is null.
     */
    private val colorBlack by lazy { ColorStateList.valueOf(Color.BLACK) }
    private val colorGrey by lazy { ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey)) }

    private val size24 by lazy { getDimen(R.dimen.size_24) }

    /**
     * The caches are compared by equality in their setters, so setting the same style or mode
     * twice does no work. checkBackground reads both the style and height caches, so neither can
     * be rebuilt alone.
     */
    private var styleCache: ActionButtonStyle? = null
    private var heightModeCache: ActionButtonHeightMode? = null
    private var widthModeCache: ActionButtonWidthMode? = null


    init {
        inflate(R.layout.view_action_button)
        disableParentChildrenClipping()
        // setStyle runs first so that styleCache is filled before anything reads it. Its
        // checkBackground call still sees a null height mode, so corners are 0 until setHeightMode
        // just below rebuilds the background with the mode's corners.
        onAttrs(attrs, R.styleable.ActionButton, 0, R.style.ActionButtonPrimary) {
            setStyle(styleProvider.fromAttrs(it, false))
            val heightModeCode = it.getInt(R.styleable.ActionButton_action_button_height_mode, HEIGHT_MODE_NORMAL)
            // Maps the attribute's integer code: 1 gives Middle, 2 gives Thin, and 0 or any other
            // value gives Default.
            val heightMode = when (heightModeCode) {
                HEIGHT_MODE_MIDDLE -> ActionButtonHeightMode.Middle
                HEIGHT_MODE_THIN -> ActionButtonHeightMode.Thin
                else -> ActionButtonHeightMode.Default
            }
            setHeightMode(heightMode)
            setTitle(it.getString(R.styleable.ActionButton_action_button_title).orEmpty())
            setSubTitle(it.getString(R.styleable.ActionButton_action_button_subtitle).orEmpty())
            setLeftIcon(
                Icon.Drawable(
                    resId = it.getResourceId(R.styleable.ActionButton_action_button_left_icon, 0),
                    width = size24,
                    height = size24,
                ),
            )
            setRightIcon(
                Icon.Drawable(
                    resId = it.getResourceId(R.styleable.ActionButton_action_button_right_icon, 0),
                    width = size24,
                    height = size24,
                ),
            )
            setParam(it.getString(R.styleable.ActionButton_action_button_param).orEmpty())
            val iconId = it.getResourceId(R.styleable.ActionButton_action_button_param_icon, 0)
            // A missing attribute yields resource id 0. The param icon is then kept null rather
            // than wrapped, because hasParams treats any non-null icon as a parameter.
            val icon = if (iconId == 0) {
                null
            } else {
                Icon.Drawable(
                    resId = iconId,
                    width = size24,
                    height = size24,
                )
            }
            setParamIcon(icon)
            setLoaderAnimation(
                animation = it.getResourceId(R.styleable.ActionButton_action_button_loader_res, 0),
            )
        }
    }

    /**
     * True when the secondary block has a non-blank title or any icon. For example, a title of "
     * " with no icon gives false, and the block is hidden.
     */
    private val hasParams: Boolean
        get() = findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).run {
            title.isNotBlank() || icon != null
        }

    private fun checkBackground() {
        val style = styleCache
        val heightMode = heightModeCache
        val background = style?.backgroundColor ?: colorBlack
        // The selected background falls back to the normal background color before black. A style
        // with only backgroundColor therefore looks the same when selected.
        val backgroundSelected = style?.backgroundSelectedColor ?: style?.backgroundColor ?: colorBlack
        val rippleColor = style?.rippleColor ?: colorBlack
        val strokeColor = style?.strokeColor ?: colorBlack
        val strokeColorSelected = style?.strokeSelectedColor ?: colorBlack
        setBackground(
            backgroundColor = background,
            backgroundSelectedColor = backgroundSelected,
            rippleColor = rippleColor,
            strokeColor = strokeColor,
            strokeSelectedColor = strokeColorSelected,
            strokeWidth = style?.strokeWidth.takeIf { value -> value != -1 },
            corners = heightMode?.corners.orZero(),
        )
    }

    /**
     * With params, the secondary block is shown and the primary block is pinned left, with bias 0.
     * Without params, it is hidden and the primary block is centered at 0.5.
     */
    private fun checkParamVisibility() {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).visibleIf(hasParams)
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).overrideBias(if (hasParams) 0f else null)
        modify {
            setHorizontalBias(R.id.vActionButtonPrimaryInfo, if (hasParams) BIAS_LEFT else BIAS_CENTER)
        }
    }

    /**
     * The drawable is set on the background child rather than on the button itself, so setEnabled
     * can dim it separately. Null ripple colors become transparent, and null stroke widths use
     * defaultStrokeWidth.
     */
    fun setBackground(
        backgroundColor: ColorStateList?,
        backgroundSelectedColor: ColorStateList?,
        rippleColor: ColorStateList?,
        strokeColor: ColorStateList?,
        strokeSelectedColor: ColorStateList?,
        strokeWidth: Int?,
        corners: Float,
    ) {
        val background = findViewById<View>(R.id.vActionButtonBackground)
        background.background = StateListDrawable().apply {
            // The selected state must be added before the empty state set. StateListDrawable picks
            // the first matching entry, and an empty set matches every state.
            addState(
                intArrayOf(android.R.attr.state_selected),
                RippleDrawable(
                    rippleColor ?: ColorStateList.valueOf(Color.TRANSPARENT),
                    GradientDrawable().apply {
                        cornerRadius = corners
                        color = backgroundSelectedColor
                        setStroke(strokeWidth ?: defaultStrokeWidth, strokeSelectedColor)
                    },
                    null,
                ),
            )
            addState(
                intArrayOf(),
                RippleDrawable(
                    rippleColor ?: ColorStateList.valueOf(Color.TRANSPARENT),
                    GradientDrawable().apply {
                        cornerRadius = corners
                        color = backgroundColor
                        setStroke(strokeWidth ?: defaultStrokeWidth, strokeColor)
                    },
                    null,
                ),
            )
        }
    }

    fun setBubble(bubble: ActionButtonBubble?) {
        // The bubble color is passed as a lambda, so it is read from the style cache at bind time
        // and falls back to black.
        findViewById<ActionButtonBubbleView>(R.id.vActionButtonBubble).bind(bubble) {
            styleCache?.bubbleBackgroundColor ?: colorBlack
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabled gives alpha 1, and disabled gives alpha 0.5 on the background, info blocks and
        // loader.
        val alpha = if (enabled) ALPHA_ENABLED else ALPHA_DISABLED
        findViewById<View>(R.id.vActionButtonBackground).alpha = alpha
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).alpha = alpha
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).alpha = alpha
        findViewById<LottieAnimationView>(R.id.vActionButtonLoader).alpha = alpha
    }

    fun setHeightMode(heightMode: ActionButtonHeightMode) {
        if (heightMode == heightModeCache) return
        heightModeCache = heightMode
        checkBackground()
        // The minimum height comes from the cached mode that was just set.
        setMinHeight(heightModeCache?.height.orZero())
    }

    fun setIconColor(color: ColorStateList?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setIconColor(
            color ?: styleCache?.iconColor,
        )
    }

    fun setLeftIcon(icon: Icon?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setLeftIcon(
            icon = icon,
        )
    }

    /**
     * The init block passes 0 here when no loader resource attribute is set.
     */
    fun setLoaderAnimation(@RawRes animation: Int) {
        findViewById<LottieAnimationView>(R.id.vActionButtonLoader).setAnimation(animation)
    }

    fun setLoadingState(isLoading: Boolean) {
        // Loading only blocks clicks and swaps which children are visible; isEnabled and alpha
        // stay as they were.
        isClickable = !isLoading
        findViewById<LottieAnimationView>(R.id.vActionButtonLoader).visibleIf(isLoading)
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).visibleIf(!isLoading)
        // The secondary block stays hidden while loading, and afterwards it reappears only if
        // hasParams holds.
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).visibleIf(hasParams && !isLoading)
        findViewById<ActionButtonBubbleView>(R.id.vActionButtonBubble).run {
            visibleIf(isNotEmpty() && !isLoading)
        }
    }

    fun setParam(text: CharSequence) {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).setTitle(text)
        checkParamVisibility()
    }

    fun setParamColor(color: ColorStateList?) {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).setTitleColor(
            color ?: styleCache?.paramColor ?: colorGrey,
        )
    }

    fun setParamIcon(icon: Icon?) {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).setIcon(icon)
        checkParamVisibility()
    }

    fun setParamIconColor(color: ColorStateList?) {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).setIconColor(
            color ?: styleCache?.paramIconColor ?: colorGrey,
        )
    }

    fun setParamStyle(style: Int?) {
        findViewById<ActionButtonSecondaryInfoView>(R.id.vActionButtonSecondaryInfo).setTitleStyle(
            style ?: styleCache?.paramStyle.takeIf { it != -1 } ?: R.style.Caption2,
        )
    }

    fun setRightIcon(icon: Icon?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setRightIcon(
            icon = icon,
        )
    }

    /**
     * styleCache is assigned before the setters below run. A null or -1 value then falls through
     * their chains to the built-in default, for example titleStyle -1 → null → cache -1 filtered
     * out → BodyButton.
     */
    fun setStyle(style: ActionButtonStyle) {
        if (style == styleCache) return
        styleCache = style
        checkBackground()
        elevation = style.elevation
        setTitleColor(style.titleColor)
        setTitleStyle(style.titleStyle.takeIf { it != -1 })
        setSubTitleColor(style.subtitleColor)
        setSubTitleStyle(style.subTitleStyle.takeIf { it != -1 })
        setIconColor(style.iconColor)
        setParamColor(style.paramColor)
        setParamStyle(style.paramStyle.takeIf { it != -1 })
        setParamIconColor(style.paramIconColor)
    }

    fun setSubTitle(text: CharSequence) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setSubTitle(
            text = text,
        )
    }

    fun setSubTitleColor(color: ColorStateList?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setSubTitleColor(
            color ?: styleCache?.subtitleColor ?: colorBlack,
        )
    }

    fun setSubTitleStyle(style: Int?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setSubTitleStyle(
            style ?: styleCache?.subTitleStyle.takeIf { it != -1 } ?: R.style.Caption2,
        )
    }

    fun setTitle(text: CharSequence) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setTitle(
            text = text,
        )
    }

    fun setTitleColor(color: ColorStateList?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setTitleColor(
            color ?: styleCache?.titleColor ?: colorBlack,
        )
    }

    fun setTitleSecondary(text: CharSequence) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setTitleSecondary(
            text = text,
        )
    }

    fun setTitleStyle(style: Int?) {
        findViewById<ActionButtonPrimaryInfoView>(R.id.vActionButtonPrimaryInfo).setTitleStyle(
            style ?: styleCache?.titleStyle.takeIf { it != -1 } ?: R.style.BodyButton,
        )
    }

    fun setWidthMode(widthMode: ActionButtonWidthMode) {
        if (widthMode == widthModeCache) return
        widthModeCache = widthMode
        // Full gives MATCH_PARENT. Wrap and NotLessThan both wrap content, and Exact uses its own
        // pixel width.
        val width = when (widthMode) {
            is ActionButtonWidthMode.Full -> ViewGroup.LayoutParams.MATCH_PARENT
            is ActionButtonWidthMode.NotLessThan,
            is ActionButtonWidthMode.Wrap,
            -> ViewGroup.LayoutParams.WRAP_CONTENT
            is ActionButtonWidthMode.Exact -> widthMode.width
        }
        // Before the view is attached there may be no layout params. Plain ViewGroup params are
        // created then, with wrapped height.
        layoutParams?.apply {
            this.width = width
            requestLayout()
        } ?: run {
            layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Only NotLessThan sets a new minimum, for example NotLessThan(200) wraps content with a
        // minimum width of 200. Other modes re-apply the current minWidth unchanged.
        val minWidth = (widthMode as? ActionButtonWidthMode.NotLessThan)?.width ?: minWidth
        setMinWidth(minWidth)
    }

    private companion object {
        /**
         * These codes must match the integer values of the height mode XML attribute read in init.
         */
        const val HEIGHT_MODE_NORMAL = 0

        const val HEIGHT_MODE_MIDDLE = 1

        const val HEIGHT_MODE_THIN = 2

        /**
         * Horizontal bias for the primary block: 0 pins it to the start edge, and 0.5 centers it.
         */
        const val BIAS_LEFT = 0f

        const val BIAS_CENTER = .5f

        const val ALPHA_ENABLED = 1f
        const val ALPHA_DISABLED = .5f
    }
}

/**
 * The info views hold their texts and icons as properties; these are the setters ActionButton calls.
 */
private fun ActionButtonPrimaryInfoView.setTitle(text: CharSequence) { title = text }
private fun ActionButtonPrimaryInfoView.setTitleSecondary(text: CharSequence) { titleSecondary = text }
private fun ActionButtonPrimaryInfoView.setSubTitle(text: CharSequence) { subTitle = text }
private fun ActionButtonPrimaryInfoView.setLeftIcon(icon: Icon?) { leftIcon = icon }
private fun ActionButtonPrimaryInfoView.setRightIcon(icon: Icon?) { rightIcon = icon }
/**
 * The secondary title and icon feed hasParams. ActionButton changes them only through setParam and
 * setParamIcon, which re-run checkParamVisibility.
 */
private fun ActionButtonSecondaryInfoView.setTitle(text: CharSequence) { title = text }
private fun ActionButtonSecondaryInfoView.setIcon(icon: Icon?) { this.icon = icon }

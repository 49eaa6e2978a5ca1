/*
 * A FrameLayout that inflates its own layout and shows one action in two shapes: a wide "sausage"
 * with a title, subtitle, optional icon and arrow, and a round pill that shows either an icon or a
 * loader. Three public setters drive it: setUiConfig applies colors, sizes and ripple, setData
 * fills texts and icons, and setState picks the shape and hands off to transform, which animates
 * width, corner radius and the alpha of both layers. Each setter stores its input in a current
 * field and returns early when the new value equals it. The mutate methods copy currentData with
 * changed fields and pass it back through setData.
 */
package ru.belnolor.deli_ui_kit.action

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.view_deli_action.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.changeAlpha
import ru.belnolor.util.android.extensions.changeWidth
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.extensions.fromHtml
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.getDimenF
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.makeAnimation
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.view.modify
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf

class DeliActionView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // Resolved on first use. corner16 and corner26 are the end radii transform uses for the
    // sausage and pill shapes, and size52 is the pill's target width.
    private val corner16 by lazy { getDimenF(R.dimen.corner_16) }
    private val corner26 by lazy { getDimenF(R.dimen.corner_26) }
    private val size52 by lazy { getDimen(R.dimen.size_52) }
    private val text14 by lazy { getDimen(R.dimen.text_14) }
    // Duration shared by all four transform animations, read from an integer resource and widened
    // to Long.
    private val animation228 by lazy { resources.getInteger(R.integer.animation_228).toLong() }
    // Holds one animator per animated property, keyed by name, so a new animation replaces the
    // entry for the same property; transform and onDetachedFromWindow cancel every entry.
    private val animations: MutableMap<String, ValueAnimator> = mutableMapOf()

    // These fields hold the last values passed to setUiConfig, setData and setState, and stay null
    // until the first call; each setter compares its argument to them with equality to skip
    // repeated work.
    var currentUiConfig: DeliActionUiConfig? = null
    var currentData: DeliActionData? = null
    var currentState: DeliActionState? = null

    // Forwards the flag to the inner views so their color state lists switch to the disabled
    // colors. Disabling drops the card elevation to 0, and enabling restores the config elevation;
    // before any config is set, the elevation is left unchanged.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        vDeliActionRoot.isEnabled = enabled
        currentUiConfig?.let {
            vDeliActionRoot.cardElevation = if (enabled) it.elevation else 0f
        }
        vDeliActionSausageTitle.isEnabled = enabled
        vDeliActionSausageSubtitle.isEnabled = enabled
        vDeliActionSausageArrow.isEnabled = enabled
        vDeliActionSausageIcon.isEnabled = enabled
        vDeliActionPillIcon.isEnabled = enabled
    }

    // The card is the view that actually takes clicks, so the flag is mirrored there; setState
    // later overwrites it on every state change.
    override fun setClickable(isClickable: Boolean) {
        super.setClickable(isClickable)
        vDeliActionRoot.isClickable = isClickable
    }

    // The listener goes on the inner card, not on this FrameLayout, so clicks follow the card's
    // clickable flag and show its ripple.
    override fun setOnClickListener(listener: View.OnClickListener?) {
        vDeliActionRoot.setOnClickListener(listener)
    }

    init {
        // Must run before anything touches the synthetic view references below.
        inflate(R.layout.view_deli_action)
        vDeliActionRoot.setDeliOutline()

        var attrsState: DeliActionState? = null
        // In the layout editor no attributes are read and no state is set, so the preview shows
        // the layout exactly as inflated.
        if (!isInEditMode) {
            // Attributes missing from XML fall back to the R.style.DeliAction default style. The
            // order matters here: config first, then data, then state.
            onAttrs(attrs, R.styleable.DeliActionView, 0, R.style.DeliAction) {
                setUiConfig(
                    DeliActionUiConfig(
                        background = getColorStateList(R.styleable.DeliActionView_deli_action_color),
                        title = getColorStateList(R.styleable.DeliActionView_deli_action_title_color),
                        titleSize = getDimensionPixelSize(R.styleable.DeliActionView_deli_action_title_size, text14)
                            .toFloat(),
                        titleCaps = getBoolean(R.styleable.DeliActionView_deli_action_title_caps, false),
                        subTitle = getColorStateList(R.styleable.DeliActionView_deli_action_subtitle_color),
                        arrow = getColorStateList(R.styleable.DeliActionView_deli_action_arrow_color),
                        icon = getColorStateList(R.styleable.DeliActionView_deli_action_icon_color),
                        rippleRes = getResourceId(R.styleable.DeliActionView_deli_action_ripple_res, 0),
                        loader = getResourceId(R.styleable.DeliActionView_deli_action_loader_res, 0),
                        elevation = getDimension(R.styleable.DeliActionView_deli_action_elevation, 0f),
                        arrowRes = getResourceId(R.styleable.DeliActionView_deli_action_arrow_icon, R.drawable.ic_arrowrright_24_base),
                        iconSize = getDimensionPixelSize(R.styleable.DeliActionView_deli_action_icon_size, this@DeliActionView.getDimen(R.dimen.size_24)),
                        drawableMargin = getDimensionPixelSize(R.styleable.DeliActionView_deli_action_icon_margin, this@DeliActionView.getDimen(R.dimen.space_10))
                    )
                )

                setData(
                    DeliActionData(
                        DeliActionData.Sausage(
                            title = getString(R.styleable.DeliActionView_deli_action_title).orEmpty(),
                            subtitle = getString(R.styleable.DeliActionView_deli_action_subtitle).orEmpty(),
                            arrow = getBoolean(R.styleable.DeliActionView_deli_action_arrow, false),
                            icon = when {
                                // A drawable resource wins when both an icon resource and an icon
                                // URL are given; with neither set, the icon is None.
                                hasValue(R.styleable.DeliActionView_deli_action_icon_res) -> {
                                    DeliActionData.Sausage.Icon.Drawable(
                                        getResourceId(R.styleable.DeliActionView_deli_action_icon_res, 0)
                                    )
                                }
                                hasValue(R.styleable.DeliActionView_deli_action_icon_url) -> {
                                    DeliActionData.Sausage.Icon.Url(
                                        getString(R.styleable.DeliActionView_deli_action_icon_url).orEmpty()
                                    )
                                }
                                else -> DeliActionData.Sausage.Icon.None
                            }
                        ),
                        DeliActionData.Pill(
                            iconId = getResourceId(R.styleable.DeliActionView_deli_action_pill_icon, R.drawable.ic_checkmark_24_base),
                            iconColor = getColorStateList(R.styleable.DeliActionView_deli_action_pill_icon_color)
                        )
                    )
                )
                // For example, deli_action_state = 2 yields Loading, and any value other than 1 or
                // 2 yields Sausage.
                attrsState = when (getInt(R.styleable.DeliActionView_deli_action_state, ATTR_STATE_SAUSAGE)) {
                    ATTR_STATE_PILL -> DeliActionState.Pill
                    ATTR_STATE_LOADING -> DeliActionState.Loading
                    else -> DeliActionState.Sausage
                }
            }

            // Applied without animation because the view has not been measured yet. In the Sausage
            // state its width is still 0, so transform leaves the card width alone.
            attrsState?.let { setState(it, false) }
        }
    }

    fun setState(state: DeliActionState, animate: Boolean = true) {
        // Returning early on an equal state keeps running animations from restarting.
        if (currentState == state) return
        currentState = state
        when (state) {
            is DeliActionState.Sausage -> {
                vDeliActionRoot.isClickable = true
                vDeliActionPill.gone()
            }
            is DeliActionState.Pill -> {
                vDeliActionRoot.isClickable = true
                vDeliActionPill.visible()
                vDeliActionPillIcon.visible()
                vDeliActionPillLoader.gone()
            }
            is DeliActionState.Loading -> {
                // Loading makes the card unclickable. Sausage and Pill set it back to true,
                // overriding an earlier setClickable(false).
                vDeliActionRoot.isClickable = false
                vDeliActionPill.visible()
                vDeliActionPillLoader.visible()
                vDeliActionPillIcon.gone()
            }
        }
        transform(state, animate)
    }

    fun setData(data: DeliActionData) {
        // Equality makes the mutate methods cheap when nothing actually changed.
        if (currentData == data) return
        currentData = data
        with(data.sausage) {
            vDeliActionSausageTitle.text = title.fromHtml()
            vDeliActionSausageSubtitle.text = subtitle.fromHtml()
            // A blank subtitle, including the empty string that init uses for a missing attribute,
            // hides the subtitle line.
            vDeliActionSausageSubtitle.visibleIf(subtitle.isNotBlank())
            vDeliActionSausageArrow.visibleIf(arrow)
            setIcon(icon)
            val hasIcon = icon !is DeliActionData.Sausage.Icon.None
            vDeliActionSausageIcon.visibleIf(hasIcon)
            // With an arrow, the titles and icon are pinned to the start (bias 0.0); without one
            // they are centered (bias 0.5).
            vDeliActionSausage.modify {
                val biasHorizontal = if (arrow) BIAS_START else BIAS_CENTER
                setHorizontalBias(R.id.groupDeliActionSausageTitles, biasHorizontal)
                setHorizontalBias(R.id.vDeliActionSausageIcon, biasHorizontal)
            }
            // Text aligns to the start whenever an arrow or icon sits beside it, and is centered
            // only when the titles stand alone.
            groupDeliActionSausageTitles.setHorizontalGravity(
                if (arrow || hasIcon) Gravity.START else Gravity.CENTER_HORIZONTAL
            )
        }
        with(data.pill) {
            vDeliActionPillIcon.setImageResource(iconId)
            // A null color keeps whatever tint the icon already has rather than clearing it.
            iconColor?.also {
                vDeliActionPillIcon.imageTintList = it
            }
        }
    }

    // Drawable sets the resource directly, and None clears the image by passing resource 0. Url
    // loads through Glide, sized to the icon view's current width and height and cached on disk.
    // clearOnDetach drops the request when the view detaches.
    private fun setIcon(icon: DeliActionData.Sausage.Icon) {
        when (icon) {
            is DeliActionData.Sausage.Icon.Drawable -> vDeliActionSausageIcon.setImageResource(icon.resId)
            is DeliActionData.Sausage.Icon.Url -> Glide.with(this@DeliActionView)
                .load(icon.url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                    RequestOptions()
                        .override(
                            vDeliActionSausageIcon.width,
                            vDeliActionSausageIcon.height
                        )
                ).into(vDeliActionSausageIcon)
                .clearOnDetach()
            is DeliActionData.Sausage.Icon.None -> vDeliActionSausageIcon.setImageResource(0)
        }
    }

    // All styling comes from the config; no data or state is touched here. The ripple resource
    // becomes the card's foreground.
    fun setUiConfig(uiConfig: DeliActionUiConfig) {
        if (currentUiConfig == uiConfig) return
        currentUiConfig = uiConfig
        vDeliActionRoot.run {
            setCardBackgroundColor(uiConfig.background)
            foreground = ContextCompat.getDrawable(context, uiConfig.rippleRes)
            cardElevation = uiConfig.elevation
        }
        vDeliActionSausageTitle.apply {
            setTextColor(uiConfig.title)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, uiConfig.titleSize)
            isAllCaps = uiConfig.titleCaps
        }
        vDeliActionSausageSubtitle.setTextColor(uiConfig.subTitle)
        vDeliActionSausageArrow.run {
            setImageResource(uiConfig.arrowRes)
            imageTintList = uiConfig.arrow
        }
        // The icon tint, its square size and its end margin come from the config, and the size and
        // margin are applied through the icon's margin layout params.
        vDeliActionSausageIcon.run {
            imageTintList = uiConfig.icon
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                width = uiConfig.iconSize
                height = uiConfig.iconSize
                marginEnd = uiConfig.drawableMargin
            }
        }
        // The loader resource is handed to the pill loader's setAnimation and is visible only in
        // the Loading state.
        vDeliActionPillLoader.setAnimation(uiConfig.loader)
    }

    // Switches between the wide sausage look and the round pill/loading look, animated or at once
    private fun transform(state: DeliActionState, animate: Boolean) {
        val isPillOrLoading = when (state) {
            is DeliActionState.Pill, DeliActionState.Loading -> true
            is DeliActionState.Sausage -> false
        }
        // The pill target is size52, while the sausage target is this FrameLayout's own width, so
        // the card stretches back to fill it. For example, a 300px-wide view goes from 300 to
        // size52 and back to 300.
        var width = if (isPillOrLoading) size52 else this.width
        val corner = if (isPillOrLoading) corner26 else corner16
        var sausageAlpha = if (isPillOrLoading) 0f else 1f
        var pillAlpha = if (isPillOrLoading) 1f else 0f
        // Cancelling first keeps an older animator from writing the same property while the new
        // one runs.
        animations.values.forEach { it.cancel() }
        if (animate) {
            // Each animator starts from the property's current value, so a state change that
            // interrupts a running one continues from where it stopped instead of jumping.
            animations["anim_corners"] = makeAnimation(vDeliActionRoot.radius, corner, animation228) {
                vDeliActionRoot.radius = it
            }
            animations["anim_width"] = makeAnimation(vDeliActionRoot.width.toFloat(), width.toFloat(), animation228) {
                vDeliActionRoot.changeWidth(it.toInt())
            }
            animations["anim_sausage_alpha"] = makeAnimation(vDeliActionSausage.alpha, sausageAlpha, animation228) {
                vDeliActionSausage.changeAlpha(it)
            }
            animations["anim_pill_alpha"] = makeAnimation(vDeliActionPill.alpha, pillAlpha, animation228) {
                vDeliActionPill.changeAlpha(it)
            }
        } else {
            // Before layout, the sausage target width is 0; skipping it keeps the card from
            // collapsing to nothing.
            if (width > 0) {
                vDeliActionRoot.changeWidth(width)
            }
            vDeliActionRoot.radius = corner
            vDeliActionSausage.changeAlpha(sausageAlpha)
            vDeliActionPill.changeAlpha(pillAlpha)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Done on attach, because the parent chain is only in place while the view is attached.
        disableParentChildrenClipping()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops animators from updating views that are no longer in a window.
        animations.values.forEach { it.cancel() }
    }

    // Does nothing and returns null until setData has been called at least once. A null argument
    // keeps the current value, and a plain color int is wrapped into a single-color
    // ColorStateList.
    fun mutatePillData(
        @DrawableRes iconId: Int? = null,
        @ColorInt iconColor: Int? = null
    ) = currentData?.let {
        with(it.pill) {
            setData(
                it.copy(
                    pill = copy(
                        iconId = iconId ?: this.iconId,
                        iconColor = iconColor?.let { color -> ColorStateList.valueOf(color) } ?: this.iconColor
                    )
                )
            )
        }
    }

    // Uses the same copy-and-setData route as mutatePillData, and is also a no-op before the first
    // setData. Null means keep the current value, so removing the icon needs Icon.None rather than
    // null.
    fun mutateSausageData(
        title: CharSequence? = null,
        subtitle: CharSequence? = null,
        arrow: Boolean? = null,
        icon: DeliActionData.Sausage.Icon? = null
    ) = currentData?.let {
        with(it.sausage) {
            setData(
                it.copy(
                    sausage = copy(
                        title = title ?: this.title,
                        subtitle = subtitle ?: this.subtitle,
                        arrow = arrow ?: this.arrow,
                        icon = icon ?: this.icon
                    )
                )
            )
        }
    }

    // The biases feed setData's constraint changes, and values 0 to 2 match the deli_action_state
    // XML attribute read in init.
    private companion object {
        const val BIAS_START = 0.0f
        const val BIAS_CENTER = 0.5f
        const val ATTR_STATE_SAUSAGE = 0
        const val ATTR_STATE_PILL = 1
        const val ATTR_STATE_LOADING = 2
        const val ANIM_CORNERS = "anim_corners"
        const val ANIM_WIDTH = "anim_width"
        const val ANIM_SAUSAGE_ALPHA = "anim_sausage_alpha"
        const val ANIM_PILL_ALPHA = "anim_pill_alpha"
    }
}

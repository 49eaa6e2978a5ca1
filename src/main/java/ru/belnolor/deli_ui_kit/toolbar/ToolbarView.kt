/*
 * Inflates a toolbar layout and provides setters for its title, subtitle, title stub, back and
 * close actions, icon, illustration and Lottie animation. At construction it reads the styled
 * attributes, with the ToolbarView style as the default, and caches the colors in a
 * ToolbarViewUiConfig. It then applies the attributes through the same public setters that callers
 * use later. Each color setter falls back from its argument to the cached attribute color and then
 * to a lazily resolved resource color, so passing null restores the styled default. Animations go
 * through a LottieHelper, which is destroyed when the view is detached.
 */
package ru.belnolor.deli_ui_kit.toolbar

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_toolbar.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.LottieHelper
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.deli_ui_kit.base.setSize
import ru.belnolor.util.android.extensions.fromHtml
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf

class ToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Assigned once in init, before any color setter runs; the setters read it as their fallback
     * whenever they are given null.
     */
    private var configCache: ToolbarViewUiConfig? = null
    /**
     * These last-resort colors are resolved on first use, and only when neither the argument nor
     * the cached attribute supplies a color.
     */
    private val colorDeliBlack by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.deli_black))
    }
    private val colorDayTextSecondary by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.day_text_secondary))
    }
    private val colorDayBgMinor by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.day_bg_minor))
    }
    private val size24 by lazy { getDimen(R.dimen.size_24) }

    private val lottieHelper by lazy { LottieHelper() }

    init {
        inflate(R.layout.view_toolbar)
        // configCache is built first, so each color setter below can fall back to it; a null
        // attribute then passes through to the lazy resource default.
        onAttrs(attrs, R.styleable.ToolbarView, 0, R.style.ToolbarView) { sa ->
            configCache = ToolbarViewUiConfig(
                sa.getColorStateList(R.styleable.ToolbarView_toolbar_title_color),
                sa.getColorStateList(R.styleable.ToolbarView_toolbar_subtitle_color),
                sa.getColorStateList(R.styleable.ToolbarView_toolbar_action_icon_color),
                sa.getColorStateList(R.styleable.ToolbarView_toolbar_title_stub_color)
            )
            // A missing title becomes an empty string, which setTitle treats as blank, so the
            // title view is hidden.
            setTitle(sa.getString(R.styleable.ToolbarView_toolbar_title) ?: "")
            setTitleColor(configCache?.titleColor)
            setTitleStub(sa.getBoolean(R.styleable.ToolbarView_toolbar_title_stub, false))
            setTitleStubColor(configCache?.titleStubColor)
            setSubTitle(sa.getString(R.styleable.ToolbarView_toolbar_subtitle) ?: "")
            setSubTitleColor(configCache?.subTitleColor)
            // Without these attributes, the default button background and back arrow drawable are
            // used.
            setActionBackground(
                sa.getResourceId(
                    R.styleable.ToolbarView_toolbar_action_background,
                    R.drawable.dw_toolbar_button_background
                )
            )
            setActionIconColor(configCache?.actionIconColor)
            setActionBackIcon(
                sa.getResourceId(
                    R.styleable.ToolbarView_toolbar_action_back_icon,
                    R.drawable.ic_arrowrleft_24_base
                )
            )
            // By default the back button is hidden and the close button is shown.
            setActionBackEnabled(sa.getBoolean(R.styleable.ToolbarView_toolbar_action_back_enabled, false))
            setActionCloseEnabled(sa.getBoolean(R.styleable.ToolbarView_toolbar_action_close_enabled, true))

            // A resource id of 0 means no icon attribute, and the inflated icon view is left
            // untouched; a set icon is sized 24 by 24 from the dimension resource.
            val iconRes = sa.getResourceId(R.styleable.ToolbarView_toolbar_icon, 0)
            if (iconRes != 0) {
                val icon = Icon.Drawable(
                    iconRes,
                    width = size24,
                    height = size24
                )
                setIcon(icon)
            }
        }
    }

    fun setOnActionBackClickListener(listener: () -> Unit) = vToolbarActionBack.setOnClickListener {
        listener()
    }

    fun setOnActionCloseClickListener(listener: () -> Unit) = vToolbarActionClose.setOnClickListener {
        listener()
    }

    /**
     * isHtml defaults to true, so plain strings also pass through fromHtml; visibility is judged
     * on the raw text before parsing.
     */
    fun setTitle(text: CharSequence, isHtml: Boolean = true) {
        vToolbarTitle.text = if (isHtml) text.fromHtml() else text
        vToolbarTitle.visibleIf(text.isNotBlank())
    }

    fun setSubTitle(text: CharSequence, isHtml: Boolean = true) {
        vToolbarSubtitle.text = if (isHtml) text.fromHtml() else text
        vToolbarSubtitle.visibleIf(text.isNotBlank())
    }

    /**
     * The fallback order is argument, then styled attribute, then deli_black; for example, calling
     * setTitleColor(null) on a view styled with a red title brings back red.
     */
    fun setTitleColor(color: ColorStateList?) {
        vToolbarTitle.setTextColor(color ?: configCache?.titleColor ?: colorDeliBlack)
    }

    fun setSubTitleColor(color: ColorStateList?) {
        vToolbarSubtitle.setTextColor(color ?: configCache?.subTitleColor ?: colorDayTextSecondary)
    }

    fun setTitleStub(isEnable: Boolean) {
        vToolbarTitleStub.visibleIf(isEnable)
    }

    fun setTitleStubColor(color: ColorStateList?) {
        vToolbarTitleStub.backgroundTintList = color ?: configCache?.titleStubColor ?: colorDayBgMinor
    }

    /**
     * The back and close buttons share one tint.
     */
    fun setActionIconColor(color: ColorStateList?) {
        val id = color ?: configCache?.actionIconColor ?: colorDeliBlack
        vToolbarActionClose.imageTintList = id
        vToolbarActionBack.imageTintList = id
    }

    fun setActionBackEnabled(isEnable: Boolean) {
        vToolbarActionBack.visibleIf(isEnable)
    }

    fun setActionCloseEnabled(isEnable: Boolean) {
        vToolbarActionClose.visibleIf(isEnable)
    }

    fun setActionBackIcon(icon: Int) {
        vToolbarActionBack.setImageResource(icon)
    }

    /**
     * The same background resource is applied to both action buttons.
     */
    fun setActionBackground(background: Int) {
        vToolbarActionBack.setBackgroundResource(background)
        vToolbarActionClose.setBackgroundResource(background)
    }

    fun setIcon(icon: Icon?) = vToolbarIcon.setIcon(icon)

    fun setIllustration(icon: Icon?) = vToolbarIllustration.setIcon(icon)

    /**
     * A null or blank URL hides the animation view and cancels playback; otherwise the view is
     * shown, sized to the Url's width and height, and loaded through the shared helper.
     */
    fun setAnimation(url: Icon.Url?) {
        if (url == null || url.url.isBlank()) {
            vToolbarAnimation.gone()
            vToolbarAnimation.cancelAnimation()
        } else {
            vToolbarAnimation.visible()
            vToolbarAnimation.setSize(url.width, url.height)
            lottieHelper.load(vToolbarAnimation, url.url)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Because lottieHelper is lazy, this call creates a helper if setAnimation never ran.
        lottieHelper.destroy()
    }
}

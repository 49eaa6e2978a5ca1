/*
 * Renders a toolbar whose look comes from a style config and whose text comes from a data object,
 * both first read from XML attributes during construction. The init block picks the layout type
 * once, inflates the matching layout, caches the child views, then pushes the parsed config
 * through setUiConfig and the title and subtitle through setData. The last config and data applied
 * are cached in currentUiConfig and currentData. Both setters return early when given an equal
 * value, and the mutate methods build a modified copy of the cached value and send it back through
 * the same setters. The child views are lateinit, so initView must run before any setter touches
 * them.
 */
package ru.belnolor.deli_ui_kit.toolbar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.toolbar.DeliToolbarType.BOTTOM_SHEET
import ru.belnolor.deli_ui_kit.toolbar.DeliToolbarType.FULL_SCREEN
import ru.belnolor.util.android.extensions.changeTextAppearance
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.view.modify
import ru.belnolor.util.android.extensions.visible

class DeliToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val defaultRightTextColor by lazy { R.color.cl_toolbar_action_right_text_default }
    private val defaultActionImageColorResId by lazy { R.color.jungle_mint }
    /**
     * Zero marks "no icon": getResourceId returns it when the attribute is absent, and
     * setLeftAction compares against it to decide whether a custom icon was given.
     */
    private val defaultActionIconResId: Int = 0
    /**
     * Zero marks "no background", which setUiConfig checks before replacing the action image
     * backgrounds.
     */
    private val defaultActionImageBg: Int = 0
    private val defaultActionBackIconResId by lazy { R.drawable.ic_arrowrleft_24_base }
    private val defaultBgColorResId by lazy { R.color.white }
    private val defaultTitleTextColor by lazy { R.color.deli_black }
    private val defaultSubtitleTextColor by lazy { R.color.silver_metallic }
    private val elevation0: Float = 0f
    /**
     * The size_4 dimension, converted to whole pixels and then to Float, is the raised elevation
     * that showShadow applies.
     */
    private val elevation4: Float by lazy { resources.getDimensionPixelSize(R.dimen.size_4).toFloat() }

    /**
     * Fixed during init because it decides which layout is inflated; later writes are blocked by
     * the private setter.
     */
    internal var type: DeliToolbarType = BOTTOM_SHEET; private set
    private var currentUiConfig: DeliToolbarUiConfig? = null
    private var currentData: DeliToolbarData? = null
    /**
     * Starts false, so showShadow(false) from init returns early and leaves the view's default
     * elevation in place.
     */
    private var showShadow: Boolean = false

    private lateinit var vTitle: TextView
    private lateinit var vSubtitle: TextView
    private lateinit var vLeftImageAction: ImageView
    private lateinit var vRightImageAction: ImageView
    private lateinit var vRightTextAction: TextView
    internal lateinit var vContainer: ConstraintLayout

    init {
        onAttrs(attrs, R.styleable.DeliToolbar) {
            // Any stored value other than FULL_SCREEN's, including an unknown one, falls back to
            // BOTTOM_SHEET.
            type = getInt(R.styleable.DeliToolbar_deli_toolbar_type, BOTTOM_SHEET.value)
                .let { if (it == FULL_SCREEN.value) FULL_SCREEN else BOTTOM_SHEET }
            // Must come before setUiConfig and setData below, since both write to the views this
            // call looks up.
            initView(type)
            showShadow(getBoolean(R.styleable.DeliToolbar_deli_toolbar_show_shadow, false))

            val bgColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_bg_color,
                defaultBgColorResId
            )
            val titleTextColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_title_text_color,
                defaultTitleTextColor
            )
            val subtitleTextColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_subtitle_text_color,
                defaultSubtitleTextColor
            )
            val actionLeftImageColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_left_image_color,
                defaultActionImageColorResId
            )
            val actionRightImageColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_right_image_color,
                defaultActionImageColorResId
            )
            val actionRightTextColor = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_right_text_color,
                defaultRightTextColor
            )
            val actionLeftIcon = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_left_icon,
                defaultActionIconResId
            )
            val actionRightIcon = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_right_icon,
                defaultActionIconResId
            )
            val actionImageBg = getResourceId(
                R.styleable.DeliToolbar_deli_toolbar_action_image_bg,
                defaultActionImageBg
            )
            val isTitleAlignLeft = getBoolean(
                R.styleable.DeliToolbar_deli_toolbar_title_align_left,
                false
            )
            val isActionBackEnabled = getBoolean(
                R.styleable.DeliToolbar_deli_toolbar_action_back_enabled,
                false
            )
            val actionRightText = getString(
                R.styleable.DeliToolbar_deli_toolbar_action_right_text
            )

            // An unrecognised integer maps to NONE, which hides both right-hand actions.
            val actionRightType = getInt(
                R.styleable.DeliToolbar_deli_toolbar_action_right_type,
                DeliToolbarRightActionType.NONE.value
            ).let {
                when (it) {
                    DeliToolbarRightActionType.IMAGE.value -> DeliToolbarRightActionType.IMAGE
                    DeliToolbarRightActionType.TEXT.value -> DeliToolbarRightActionType.TEXT
                    else -> DeliToolbarRightActionType.NONE
                }
            }

            val uiConfig = DeliToolbarUiConfig(
                bgColor = bgColor,
                titleTextColor = titleTextColor,
                subtitleTextColor = subtitleTextColor,
                actionLeftImageColor = actionLeftImageColor,
                actionRightImageColor = actionRightImageColor,
                actionRightTextColor = actionRightTextColor,
                actionLeftIcon = actionLeftIcon,
                actionRightIcon = actionRightIcon,
                actionImageBg = actionImageBg,
                actionRightText = actionRightText,
                rightActionType = actionRightType,
                isTitleAlignLeft = isTitleAlignLeft,
                isActionBackEnabled = isActionBackEnabled
            )
            // The config is applied before the data, and the first call always goes through
            // because no config is cached yet.
            setUiConfig(uiConfig)

            // A missing title becomes an empty string, while a missing subtitle stays null so that
            // setData hides the subtitle view.
            val data = DeliToolbarData(
                title = getString(R.styleable.DeliToolbar_deli_toolbar_title).orEmpty(),
                subtitle = getString(R.styleable.DeliToolbar_deli_toolbar_subtitle)
            )
            setData(data)
        }
    }

    private fun changeLayout() {
        // Only a full-screen toolbar with a subtitle switches the title to Body1; every other
        // case, including a bottom sheet with a subtitle, uses Headline3.
        vTitle.changeTextAppearance(
            context,
            if (type == FULL_SCREEN && currentData?.subtitle != null) R.style.Body1
            else R.style.Headline3
        )
        // Vertical padding works the same way: full screen with subtitle gets space_8, full screen
        // without gets space_14, and bottom sheet always gets space_16.
        val padding = when {
            type == FULL_SCREEN && currentData?.subtitle != null -> R.dimen.space_8
            type == FULL_SCREEN -> R.dimen.space_14
            else -> R.dimen.space_16
        }.let(resources::getDimensionPixelSize)
        // Only the top and bottom come from the chosen dimension; the container's current left
        // padding is passed for both horizontal sides.
        vContainer.setPadding(vContainer.paddingLeft, padding, vContainer.paddingLeft, padding)
    }

    private fun initView(type: DeliToolbarType) {
        // The two layouts must both provide every id looked up below, or findViewById returns null
        // into a non-null lateinit field.
        inflate(
            if (type == BOTTOM_SHEET) R.layout.view_deli_toolbar_bottom_sheet
            else R.layout.view_deli_toolbar_fullscreen
        )
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        vTitle = findViewById(R.id.vTitle)
        vSubtitle = findViewById(R.id.vSubtitle)
        vLeftImageAction = findViewById(R.id.vLeftImageAction)
        vRightImageAction = findViewById(R.id.vRightImageAction)
        vRightTextAction = findViewById(R.id.vRightTextAction)
        vContainer = findViewById(R.id.vContainer)
    }

    private fun setLeftAction() {
        val uiConfig = currentUiConfig ?: return
        // A non-null, non-zero custom icon takes priority over the back arrow, even when
        // isActionBackEnabled is true.
        if (uiConfig.actionLeftIcon != null && uiConfig.actionLeftIcon != defaultActionIconResId) {
            vLeftImageAction.setImageResource(uiConfig.actionLeftIcon)
            vLeftImageAction.visible()
        } else {
            if (uiConfig.isActionBackEnabled) {
                vLeftImageAction.setImageResource(defaultActionBackIconResId)
                vLeftImageAction.visible()
                // Only this branch installs a click listener; if the context is not an Activity,
                // the safe cast yields null and the click does nothing.
                setOnLeftImageActionClickListener {
                    (context as? Activity)?.onBackPressed()
                }
            } else {
                vLeftImageAction.gone()
            }
        }
    }

    private fun setRightAction() {
        val uiConfig = currentUiConfig ?: return
        // At most one of the two right-hand views is visible afterwards; TEXT with null text, or
        // IMAGE with a null icon, hides both.
        when (uiConfig.rightActionType) {
            DeliToolbarRightActionType.TEXT -> {
                if (uiConfig.actionRightText != null) {
                    vRightTextAction.text = uiConfig.actionRightText
                    vRightTextAction.visible()
                } else {
                    vRightTextAction.gone()
                }
                vRightImageAction.gone()
            }
            DeliToolbarRightActionType.IMAGE -> {
                if (uiConfig.actionRightIcon != null) {
                    vRightImageAction.setImageResource(uiConfig.actionRightIcon)
                    vRightImageAction.visible()
                } else {
                    vRightImageAction.gone()
                }
                vRightTextAction.gone()
            }
            DeliToolbarRightActionType.NONE -> {
                vRightImageAction.gone()
                vRightTextAction.gone()
            }
        }
    }

    private fun setTitlePosition() {
        val uiConfig = currentUiConfig ?: return
        val isTitleAlignLeft = uiConfig.isTitleAlignLeft
        // The title and subtitle always sit at the bottom of their boxes, horizontally either
        // left-aligned or centred.
        vTitle.gravity = Gravity.BOTTOM or if (isTitleAlignLeft) Gravity.LEFT else Gravity.CENTER_HORIZONTAL
        vSubtitle.gravity = Gravity.BOTTOM or if (isTitleAlignLeft) Gravity.LEFT else Gravity.CENTER_HORIZONTAL

        vContainer.modify {
            // A centred title gets a space_24 start margin, while a left-aligned one gets none.
            setMargin(
                R.id.vTitle,
                ConstraintSet.START,
                if (isTitleAlignLeft) 0 else resources.getDimensionPixelSize(R.dimen.space_24)
            )
            // The subtitle's start edge follows the title when left-aligned or full screen; only a
            // centred bottom sheet anchors it to the container start.
            connect(
                R.id.vSubtitle,
                ConstraintSet.START,
                if (isTitleAlignLeft || type == FULL_SCREEN) R.id.vTitle else vContainer.id,
                ConstraintSet.START,
                0
            )
        }
    }

    /**
     * drawable is a resource id; a null color keeps the current tint, and the right action is
     * switched to IMAGE whatever type it had. Nothing happens if no config is cached.
     */
    fun mutateActionRightImage(
        drawable: Int,
        color: Int? = null
    ) {
        val config = currentUiConfig ?: return
        setUiConfig(
            config.copy(
                actionRightImageColor = color ?: config.actionRightImageColor,
                actionRightIcon = drawable,
                rightActionType = DeliToolbarRightActionType.IMAGE
            )
        )
    }

    /**
     * text is a string resource id, resolved at once, so the stored text does not follow later
     * locale changes; the right action is forced to TEXT.
     */
    fun mutateActionRightText(text: Int, color: Int? = null) {
        val config = currentUiConfig ?: return
        setUiConfig(
            config.copy(
                actionRightTextColor = color ?: config.actionRightTextColor,
                actionRightText = resources.getString(text),
                rightActionType = DeliToolbarRightActionType.TEXT
            )
        )
    }

    /**
     * A null argument keeps the current value, so this cannot clear a subtitle; to hide it, pass
     * data with a null subtitle to setData.
     */
    fun mutateData(title: String? = null, subtitle: String? = null) {
        val config = currentData ?: return
        setData(config.copy(title = title ?: config.title, subtitle = subtitle ?: config.subtitle))
    }

    fun setData(data: DeliToolbarData) {
        // Uses the data class equality, so repeating the same title and subtitle skips the
        // relayout.
        if (currentData == data) return
        currentData = data
        // changeLayout reads currentData to choose text style and padding, so the assignment must
        // come first.
        changeLayout()

        vTitle.text = data.title
        // A null subtitle hides the view with gone(), which also removes the space it takes up.
        if (data.subtitle == null) vSubtitle.gone()
        else {
            vSubtitle.text = data.subtitle
            vSubtitle.visible()
        }
    }

    fun setOnLeftImageActionClickListener(listener: () -> Unit) {
        // Each call replaces the previous listener, including the back handler that setLeftAction
        // may have installed.
        vLeftImageAction.setOnClickListener { listener.invoke() }
    }

    fun setOnRightImageActionClickListener(listener: () -> Unit) {
        vRightImageAction.setOnClickListener { listener.invoke() }
    }

    fun setOnRightTextActionClickListener(listener: () -> Unit) {
        vRightTextAction.setOnClickListener { listener.invoke() }
    }

    fun setUiConfig(config: DeliToolbarUiConfig) {
        // An equal config is ignored, so applying the same values again does not reset listeners
        // or reapply tints.
        if (currentUiConfig == config) return
        currentUiConfig = config

        // Every colour field is nullable and falls back to its default resource; colours are
        // applied as ColorStateLists so that selector resources also work.
        setBackgroundColor(ContextCompat.getColor(context, config.bgColor ?: defaultBgColorResId))
        vTitle.setTextColor(ContextCompat.getColorStateList(context, config.titleTextColor ?: defaultTitleTextColor))
        vSubtitle.setTextColor(ContextCompat.getColorStateList(context, config.subtitleTextColor ?: defaultSubtitleTextColor))
        vLeftImageAction.imageTintList = ContextCompat.getColorStateList(
            context,
            config.actionLeftImageColor
            ?: defaultActionImageColorResId
        )
        vRightImageAction.imageTintList = ContextCompat.getColorStateList(
            context,
            config.actionRightImageColor
            ?: defaultActionImageColorResId
        )
        vRightTextAction.setTextColor(ContextCompat.getColorStateList(context, config.actionRightTextColor ?: defaultRightTextColor))
        // A null or zero background leaves the current backgrounds as they are; otherwise the one
        // drawable object is set on both image views.
        if (config.actionImageBg != null && config.actionImageBg != defaultActionImageBg) {
            val bg = ContextCompat.getDrawable(context, config.actionImageBg)
            vLeftImageAction.background = bg
            vRightImageAction.background = bg
        }
        // These three read currentUiConfig rather than the parameter, so they must follow the
        // assignment above.
        setLeftAction()
        setRightAction()
        setTitlePosition()
    }

    fun showShadow(show: Boolean) {
        if (showShadow == show) return
        showShadow = show
        // Switches between zero and the size_4 elevation; repeating the current value returns
        // early above.
        elevation = if (showShadow) elevation4 else elevation0
    }
}

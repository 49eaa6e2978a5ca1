/*
 * A ConstraintLayout base for list rows that inflates a shared frame, then puts a subclass content
 * layout inside its container view vSectionItemContainer. It reads the section kind, colors and
 * side padding from the ListItem styleable. It also clips its own drawing and its children's
 * drawing to a rounded path. setSection picks the corner radii for the section kind, rebuilds that
 * path and tints the layers of the section's background drawable. Colors come from
 * setSectionColors overrides first, then style attributes, then white or black defaults. The clip
 * path stays empty until onSizeChanged gives rect the view's size, and subclasses receive the
 * resolved colors through the three open hooks.
 */
package ru.belnolor.deli_ui_kit.list_item

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs

abstract class SectionItem constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    val contentLayoutId: Int,
    @StyleRes defaultStyleRes: Int = R.style.ListItem
) : ConstraintLayout(context, attributeSet) {

    /**
     * Width of the outer stroke set on the bottom and top-stroke background layers.
     */
    private val strokeWidth by lazy { getDimen(R.dimen.default_stroke_width) }
    private val corner20 by lazy { getDimen(R.dimen.corner_20).toFloat() }
    /**
     * Radius used for edges that stay square, such as both ends of a Middle or None section.
     */
    private val corner0 by lazy { 0f }

    /**
     * Both radii are written only by setSection and read by roundCorners, so they must be set
     * before the path is rebuilt.
     */
    private var bottomRadius: Float = 0f
    private var topRadius: Float = 0f

    private val rect = RectF()
    private val path = Path()

    /**
     * The last section applied, kept so setSectionColors can apply it again with new colors.
     */
    private var sectionCache: ListItemSection? = null
    /**
     * Colors read from XML attributes in init; changeCache holds runtime overrides and takes
     * priority for every color except the ripple.
     */
    private var styleCache: SectionItemUiConfig? = null
    private var changeCache: SectionItemUiConfig? = null

    /**
     * Fallbacks used when neither cache supplies a background or outer stroke color; the ripple
     * also falls back to white.
     */
    private val colorWhite by lazy { ColorStateList.valueOf(Color.WHITE) }
    private val colorBlack by lazy { ColorStateList.valueOf(Color.BLACK) }

    constructor(context: Context, @LayoutRes contentLayoutId: Int) : this(
        context = context,
        attributeSet = null,
        contentLayoutId = contentLayoutId,
        defaultStyleRes = R.style.ListItem
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        @LayoutRes contentLayoutId: Int
    ) : this(
        context = context,
        attributeSet = attributeSet,
        contentLayoutId = contentLayoutId,
        defaultStyleRes = R.style.ListItem
    )

    /**
     * The frame must be inflated first so vSectionItemContainer exists before the content goes
     * into it and before setSection sets its background and padding.
     */
    init {
        inflate(R.layout.view_section_item)
        LayoutInflater.from(context).inflate(
            contentLayoutId,
            findViewById<ConstraintLayout>(R.id.vSectionItemContainer),
            true
        )

        onAttrs(
            attributeSet,
            R.styleable.ListItem,
            0,
            defaultStyleRes
        ) {
            styleCache = SectionItemUiConfig(
                sectionBackgroundColor = getColorStateList(R.styleable.ListItem_list_item_section_background_color),
                sectionOuterStrokeColor = getColorStateList(R.styleable.ListItem_list_item_section_outer_stroke_color),
                sectionInnerStrokeColor = getColorStateList(R.styleable.ListItem_list_item_section_inner_stroke_color),
                rippleColor = getColorStateList(R.styleable.ListItem_list_item_ripple_color),
            )
            // Sectioned items default to space_20 horizontal padding, while None reads its own
            // attribute, which defaults to 0.
            val sidePadding = getDimensionPixelSize(
                R.styleable.ListItem_list_item_section_side_padding,
                this@SectionItem.getDimen(R.dimen.space_20)
            )
            setSection(
                when (getInt(R.styleable.ListItem_list_item_section, 0)) {
                    1 -> ListItemSection.Top(sidePadding)
                    2 -> ListItemSection.Middle(sidePadding)
                    3 -> ListItemSection.Bottom(sidePadding)
                    4 -> ListItemSection.Sole(sidePadding)
                    else -> ListItemSection.None(
                        getDimensionPixelSize(
                            R.styleable.ListItem_list_item_no_section_side_padding,
                            0
                        )
                    )
                }
            )
        }
    }

    /**
     * The radii array holds x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. The first four values therefore round the upper edge and the last four the lower
     * edge. For Top, with corner20 above and 0 below, only the two upper corners curve.
     */
    private fun roundCorners() {
        path.reset()
        path.addRoundRect(
            rect,
            floatArrayOf(
                topRadius,
                topRadius,
                topRadius,
                topRadius,
                bottomRadius,
                bottomRadius,
                bottomRadius,
                bottomRadius
            ),
            Path.Direction.CW
        )
        path.close()
    }

    /**
     * Clips the children to the same shape as the background; save and restoreToCount keep the
     * clip from leaking to later drawing on this canvas.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val wrapper = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(wrapper)
    }

    /**
     * Clips the view's own background and foreground drawing to the rounded path.
     */
    override fun draw(canvas: Canvas) {
        val wrapper = canvas.save()
        canvas.clipPath(path)
        super.draw(canvas)
        canvas.restoreToCount(wrapper)
    }

    /**
     * Rebuilds the path at the new size; before the first layout, rect is zero-sized.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        roundCorners()
    }

    /**
     * The container holds the content, so it gets the same minimum height as this view.
     */
    override fun setMinHeight(minHeight: Int) {
        super.setMinHeight(minHeight)
        findViewById<ConstraintLayout>(R.id.vSectionItemContainer).run {
            this.minHeight = this@SectionItem.minHeight
        }
    }

    fun setSection(value: ListItemSection) {
        sectionCache = value

        // Each color is resolved as the override, then the style value, then the default; the
        // inner stroke falls back to the already resolved outer stroke color.
        val sectionBackgroundColor = changeCache?.sectionBackgroundColor
            ?: styleCache?.sectionBackgroundColor ?: colorWhite
        val sectionOuterStrokeColor = changeCache?.sectionOuterStrokeColor
            ?: styleCache?.sectionOuterStrokeColor ?: colorBlack
        val sectionInnerStrokeColor = changeCache?.sectionInnerStrokeColor
            ?: styleCache?.sectionInnerStrokeColor ?: sectionOuterStrokeColor
        val rippleColor = styleCache?.rippleColor ?: colorWhite

        when (value) {
            is ListItemSection.None,
            is ListItemSection.Middle -> {
                topRadius = corner0
                bottomRadius = corner0
            }
            is ListItemSection.Sole -> {
                topRadius = corner20
                bottomRadius = corner20
            }
            is ListItemSection.Top -> {
                topRadius = corner20
                bottomRadius = corner0
            }
            is ListItemSection.Bottom -> {
                topRadius = corner0
                bottomRadius = corner20
            }
        }
        roundCorners()

        // A backgroundId of 0 means no drawable. mutate lets the tinting below change only this
        // copy, not other drawables loaded from the same resource.
        val background = if (value.backgroundId == 0) {
            null
        } else {
            ResourcesCompat.getDrawable(
                context.resources, value.backgroundId, null
            )?.mutate()
        }
        // Each named layer is optional: layers that are missing or of another type are skipped by
        // the safe casts.
        background?.apply {
            (this as? LayerDrawable)?.apply {
                (findDrawableByLayerId(
                    R.id.section_bg_bottom
                ) as? GradientDrawable)?.apply {
                    setColor(sectionBackgroundColor)
                    setStroke(strokeWidth, sectionOuterStrokeColor)
                }
                (findDrawableByLayerId(
                    R.id.section_stroke
                ) as? GradientDrawable)?.apply {
                    setColor(sectionInnerStrokeColor)
                }
                (findDrawableByLayerId(
                    R.id.section_bg_top
                ) as? GradientDrawable)?.apply {
                    setColor(sectionBackgroundColor)
                }
                (findDrawableByLayerId(
                    R.id.section_bg_top_stroke
                ) as? GradientDrawable)?.apply {
                    setColor(sectionBackgroundColor)
                    setStroke(strokeWidth, sectionOuterStrokeColor)
                }
                (findDrawableByLayerId(
                    R.id.section_bg_ripple
                ) as? RippleDrawable)?.apply {
                    setColor(rippleColor)
                    (findDrawableByLayerId(android.R.id.mask) as? GradientDrawable)?.apply {
                        setColor(rippleColor)
                    }
                }
            }
            // Only one view carries the drawable. None puts it on this whole view, while other
            // sections put it on the inner container and clear the outer background.
            if (value is ListItemSection.None) {
                this@SectionItem.background = this@apply
                findViewById<ConstraintLayout>(R.id.vSectionItemContainer)
                    .background = null
            } else {
                this@SectionItem.background = null
                findViewById<ConstraintLayout>(R.id.vSectionItemContainer)
                    .background = this@apply
            }

        }

        // The hooks run even when the section has no background drawable.
        onDrawOutlineStroke(sectionOuterStrokeColor)
        onDrawInnerStroke(sectionInnerStrokeColor)
        onDrawBackground(sectionBackgroundColor)
        setSidePadding(value.sidePadding)

    }

    /**
     * Null arguments fall through to the style values and then the defaults. By default the inner
     * stroke uses the outer stroke color, and the ripple is copied from the style. The colors show
     * at once only if a section has already been applied.
     */
    fun setSectionColors(
        sectionBackgroundColor: ColorStateList?,
        sectionOuterStrokeColor: ColorStateList?,
        sectionInnerStrokeColor: ColorStateList? = sectionOuterStrokeColor
    ) {
        changeCache = SectionItemUiConfig(
            sectionBackgroundColor = sectionBackgroundColor,
            sectionOuterStrokeColor = sectionOuterStrokeColor,
            sectionInnerStrokeColor = sectionInnerStrokeColor,
            rippleColor = styleCache?.rippleColor
        )
        sectionCache?.let { setSection(it) }
    }

    /**
     * Changes only the horizontal padding; the top and bottom values come from this view's own
     * padding, not the container's.
     */
    fun setSidePadding(value: Int) {
        findViewById<ConstraintLayout>(R.id.vSectionItemContainer)
            .setPadding(value, paddingTop, value, paddingBottom)
    }

    /**
     * No-op by default; subclasses override it to tint their own content with the resolved color.
     */
    open fun onDrawBackground(color: ColorStateList) {}

    open fun onDrawOutlineStroke(color: ColorStateList) {}

    open fun onDrawInnerStroke(color: ColorStateList) {}

    /**
     * These values match the integers mapped to sections in init.
     */
    private companion object {
        @Deprecated("")
        const val SECTION_NONE = 0

        @Deprecated("")
        const val SECTION_TOP = 1

        @Deprecated("")
        const val SECTION_MIDDLE = 2

        @Deprecated("")
        const val SECTION_BOTTOM = 3

        @Deprecated("")
        const val SECTION_SOLE = 4
    }
}

/*
 * Shows a clickable button with a count badge. The constructor inflates the layout, clips the
 * button to its outline, reads the badge colour and count cap from XML attributes, then shows a
 * hidden zero count. setData stores the state and redraws only when it changes; the mutate methods
 * copy that state with new fields, and button clicks go to the stored action.
 */
package ru.belnolor.deli_ui_kit.auto_scroll

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import kotlinx.android.synthetic.main.view_deli_auto_scroll.view.vDeliAutoScrollButton
import kotlinx.android.synthetic.main.view_deli_auto_scroll.view.vDeliAutoScrollCountLabel

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.visibleIf

class DeliAutoScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var currentData: DeliAutoScrollData? = null
    private var onClickAction: (() -> Unit)? = null

    /**
     * Cap on the displayed count; zero or less means no cap.
     */
    private var maxCount: Int = DEFAULT_MAX_COUNT

    init {
        inflate(R.layout.view_deli_auto_scroll)
        disableParentChildrenClipping()
        vDeliAutoScrollButton.setDeliOutline()
        vDeliAutoScrollButton.clipToOutline = true
        onAttrs(
            attrs,
            R.styleable.DeliAutoScrollView
        ) {
            val countLabelBgColor = getResourceId(
                R.styleable.DeliAutoScrollView_deli_auto_scroll_count_label_bg_color,
                R.color.deli_mint
            )
            // Read before the initial setData below so the first text already honours the cap.
            maxCount = getInteger(
                R.styleable.DeliAutoScrollView_deli_auto_scroll_max_count,
                DEFAULT_MAX_COUNT
            )
            setCountBgColor(countLabelBgColor)
            setData(DeliAutoScrollData(0, false))
        }
        vDeliAutoScrollButton.setOnClickListener {
            onClickAction?.invoke()
        }
    }

    fun changeMaxCount(maxCount: Int) {
        // Does not redraw; the new cap shows only after the next setData with different data.
        this.maxCount = maxCount
    }

    fun mutateCountLabel(count: Int, isCountLabelVisible: Boolean) {
        // Does nothing while no state has been stored yet.
        currentData?.also {
            setData(
                it.copy(
                    count = count,
                    isCountLabelVisible = isCountLabelVisible
                )
            )
        }
    }

    fun mutateCountLabelVisibility(isCountLabelVisible: Boolean) {
        currentData?.also {
            setData(
                it.copy(
                    isCountLabelVisible = isCountLabelVisible
                )
            )
        }
    }

    fun setCountBgColor(@ColorRes colorRes: Int) {
        // SRC_IN keeps the background drawable's shape and replaces its colour with the given one.
        vDeliAutoScrollCountLabel.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, colorRes), BlendModeCompat.SRC_IN)
    }

    fun setData(model: DeliAutoScrollData) {
        // Data classes compare by fields, so repeating the same count and visibility skips the
        // view update.
        if (currentData == model) return
        currentData = model

        model?.also {
            val count = it.count
            vDeliAutoScrollCountLabel.text =
                if (maxCount > 0 && count > maxCount) "$maxCount+" else count.toString()
            vDeliAutoScrollCountLabel.visibleIf(it.isCountLabelVisible)
        }
    }

    fun setOnClickAction(action: () -> Unit) {
        onClickAction = action
    }

    private companion object {
        const val DEFAULT_MAX_COUNT = 0
    }
}

/*
 * Renders an ActionButtonBubble into an inflated layout with one text view and one image view,
 * showing the one the bubble kind needs and hiding the other. Callers call bind with a bubble and
 * a tint supplier, then may query isNotEmpty, which returns the flag bind last stored and is false
 * before any bind. A null bubble hides the whole view.
 */
package ru.belnolor.deli_ui_kit.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout

import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlinx.android.synthetic.main.view_action_button_bubble.view.*

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.base.Icon
import ru.belnolor.deli_ui_kit.base.setIcon
import ru.belnolor.util.android.extensions.fromHtml
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.getDimen
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.isVisible
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf

internal class ActionButtonBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Resolved on first use and reused as the width and height of every URL icon.
     */
    private val size24 by lazy { getDimen(R.dimen.size_24) }
    private val corner8 by lazy { getDimen(R.dimen.corner_8) }

    private var hasContent: Boolean = false

    init {
        inflate(R.layout.view_action_button_bubble)
    }

    /**
     * The fallback lambda runs only when the bubble has no background color, so callers can defer
     * building a default tint.
     */
    fun bind(
        bubble: ActionButtonBubble?,
        fallbackTint: () -> ColorStateList,
    ) {
        when (bubble) {
            null -> {
                gone()
                hasContent = false
            }

            is ActionButtonBubble.Text -> {
                visible()

                // Blank text hides the text view while the container itself stays visible.
                vActionButtonBubbleText.visibleIf(bubble.text.value.isNotBlank())
                vActionButtonBubbleImage.gone()

                with(vActionButtonBubbleText) {
                    text = bubble.text.value.fromHtml()
                    backgroundTintList = bubble.backgroundColor ?: fallbackTint()
                }

                // A Text bubble with blank text leaves hasContent false even though this view is
                // shown.
                hasContent = vActionButtonBubbleText.isVisible()
            }

            is ActionButtonBubble.Image -> {
                visible()

                with(vActionButtonBubbleImage) {
                    visible()
                    backgroundTintList = bubble.backgroundColor ?: fallbackTint()
                }
                vActionButtonBubbleText.gone()
                vActionButtonBubbleImage.setIcon(
                    Icon.Url(
                        url = bubble.url,
                        width = size24,
                        height = size24
                    ),
                    listOf(RoundedCorners(corner8)),
                )

                // Read after setIcon, so it reflects the image view's visibility once the icon has
                // been requested.
                hasContent = vActionButtonBubbleImage.isVisible()
            }

            is ActionButtonBubble.Drawable -> {
                visible()

                with(vActionButtonBubbleImage) {
                    visible()
                    backgroundTintList = bubble.backgroundColor ?: fallbackTint()
                }
                vActionButtonBubbleText.gone()
                vActionButtonBubbleImage.setIcon(
                    Icon.Drawable(
                        resId = bubble.resId,
                        width = vActionButtonBubbleImage.width,
                        height = vActionButtonBubbleImage.height
                    )
                )

                hasContent = vActionButtonBubbleImage.isVisible()
            }
        }
    }

    fun isNotEmpty(): Boolean {
        return hasContent
    }
}

/*
 * A toast that maps the sealed duration and position types to Toast lengths and gravity, then
 * shows its text in an inflated, rounded and elevated view. By default it sits at the bottom,
 * offset by space_60, and uses the short duration.
 */
package ru.belnolor.deli_ui_kit.toast

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.R.id as ViewId
import ru.belnolor.util.android.extensions.getDimenF
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.textValue

class DeliToast(
    context: Context,
    private val text: String,
    position: DeliToastPosition = DeliToastPosition.Bottom(
        offset = context.resources.getDimensionPixelSize(R.dimen.space_60)
    ),
    duration: DeliToastDuration = DeliToastDuration.Short
) : Toast(context) {

    init {
        // A when over the sealed class must cover every subclass, so a new duration fails to
        // compile until it is mapped here.
        this.duration = when (duration) {
            is DeliToastDuration.Short -> {
                LENGTH_SHORT
            }
            is DeliToastDuration.Long -> {
                LENGTH_LONG
            }
        }

        val gravity = when (position) {
            is DeliToastPosition.Bottom -> {
                Gravity.BOTTOM
            }
            is DeliToastPosition.Top -> {
                Gravity.TOP
            }
        }
        // The x offset is always 0. position.offset is the distance from the chosen top or bottom
        // edge.
        setGravity(gravity, 0, position.offset)

        val toastView = ToastView(context)
        toastView.text = text
        view = toastView
    }

    inner class ToastView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : FrameLayout(context, attrs) {

        init {
            setBackgroundResource(R.drawable.dw_rectangle_white_26_corners)
            elevation = getDimenF(R.dimen.elevation_8)
            inflate(R.layout.view_deli_toast)
            setDeliOutline()
        }

        /**
         * Properties initialise in declaration order, so this runs after init has inflated the
         * layout. If it were moved above init, the lookup would happen before the text view
         * exists.
         */
        var text by findViewById<TextView>(ViewId.vDeliToastText).textValue()
    }
}

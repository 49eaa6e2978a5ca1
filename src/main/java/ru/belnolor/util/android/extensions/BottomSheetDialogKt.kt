/*
 * Adjusts a BottomSheetDialog through its sheet container, which is found by the
 * design_bottom_sheet id. setPeekType controls how tall the collapsed sheet is, and setBackground
 * sets the container's background. Wrap and setBackground do nothing when the container is not
 * found.
 */
package ru.belnolor.util.android.extensions

import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import r6.R
import ru.belnolor.util.android.data.DialogPeekType

fun BottomSheetDialog.setPeekType(dialogPeekType: DialogPeekType) {
    // Wrap sets the peek to each height handed to the onHeightChange callback. Max uses the full
    // screen height in pixels, and Exact uses the given peek. Any other type leaves the peek
    // height unchanged.
    when (dialogPeekType) {
        is DialogPeekType.Wrap -> findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.run {
                onHeightChange() { height -> behavior.peekHeight = height }
            }
        is DialogPeekType.Max -> behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        is DialogPeekType.Exact -> behavior.peekHeight = dialogPeekType.peek
        else -> Unit
    }
}

fun BottomSheetDialog.setBackground(drawableId: Int) {
    findViewById<FrameLayout>(R.id.design_bottom_sheet)
        ?.apply {
            // If the view is already laid out with no layout pending, the background is set now.
            // Otherwise a listener applies it after the next layout pass.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                setBackgroundResource(drawableId)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing the listener first makes it one-shot, so later layouts do not
                        // set the background again.
                        v.removeOnLayoutChangeListener(this)
                        v.setBackgroundResource(drawableId)
                    }
                })
            }

        }
}

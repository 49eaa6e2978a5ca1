/*
 * Provides a clickable frame button with a dark or light scheme and an overlaid indeterminate
 * spinner for a loading state. Every constructor runs initialize, which reads the scheme from the
 * first styled attribute. That value picks both the background and the spinner tint. showLoading
 * and hideLoading toggle the enabled state and the spinner's visibility together.
 */
package carsharing.anytime.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import carsharing.anytime.AttributeIdArrays
import carsharing.anytime.R

class WhatsNewButton : FrameLayout {

    /**
     * Assigned in initialize during construction.
     */
    private var progressBar: ProgressBar? = null
    constructor(context: Context) : super(context) {
        initialize(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(attrs)
    }

    private fun initialize(attrs: AttributeSet?) {
        val typedAttributes = context.obtainStyledAttributes(
            attrs,
            AttributeIdArrays.attributeIdsQuaternary,
            0,
            0
        )
        // Index 0 refers to the first entry of the attribute array. A missing attribute defaults
        // to 0, the black scheme.
        val colorScheme = typedAttributes.getInt(0, 0)
        // The typed array is recycled as soon as the value has been read.
        typedAttributes.recycle()
        this.apply {
            isClickable = true
            setBackgroundResource(
                when (colorScheme) {
                    0 -> R.drawable.btn_whats_new_back_black
                    else -> R.drawable.btn_whats_new_back_white
                }
            )
            // Children and padding are not clipped, so the spinner may draw past the button's
            // bounds.
            clipChildren = false
            clipToPadding = false

            progressBar = ProgressBar(context).also {
                // The spinner fills the whole button.
                it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                it.isIndeterminate = true
                // MULTIPLY tints the spinner to match the scheme: black for 0, white otherwise.
                it.indeterminateDrawable?.setColorFilter(
                    androidx.core.content.ContextCompat.getColor(
                        context,
                        if (colorScheme == 0) R.color.black else R.color.white
                        ),
                    android.graphics.PorterDuff.Mode.MULTIPLY
                )
                // INVISIBLE keeps the spinner's layout space while hidden.
                it.visibility = View.INVISIBLE
            }
            addView(progressBar)
        }
    }

    /**
     * Displays the loading state on the button.
     * Sets the button to disabled and shows the spinner.
     */
    fun showLoading() {
        // Disabling the button blocks further clicks while it is loading.
        this.isEnabled = false
        progressBar?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        this.isEnabled = true
        progressBar?.visibility = View.INVISIBLE
    }

    companion object
}

/*
 * A labelled button view that inflates its own layout into this frame and fills a title and a
 * description text view from XML attributes. Callers can later replace either text with a string
 * or a string resource, or hide only the description.
 */
package carsharing.anytime.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import carsharing.anytime.AttributeIdArrays
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class ActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {

        inflate(context, R.layout.action_button, this)

        // Attributes missing from the XML come back as null and are shown as empty text. The typed
        // array is recycled only after both values are read.
        val array = context.obtainStyledAttributes(attrs, AttributeIdArrays.attributeIdsPrimary)
        setTitle(array.getString(25) ?: "")
        setDescription(array.getString(24) ?: "")
        array.recycle()
    }

    fun setDescription(value: String) {
        findViewById<TextView>(ResourceIds.ActionButton_id).text = value
    }

    fun setDescriptionVisibility(value: Int) {
        findViewById<TextView>(ResourceIds.ActionButton_id).visibility = value
    }

    fun setTitle(value: String) {
        findViewById<TextView>(ResourceIds.ActionButton_id2).text = value
    }

    fun setDescription(@StringRes value: Int) {
        findViewById<TextView>(ResourceIds.ActionButton_id).setText(value)
    }

    fun setTitle(@StringRes value: Int) {
        findViewById<TextView>(ResourceIds.ActionButton_id2).setText(value)
    }
}

/*
 * A row with a title, a material switch and an info icon. Callers read and write the title text,
 * the checked state and the icon's visibility directly through three delegated properties. Click
 * and checked-change callbacks go to the icon and the switch.
 */
package carsharing.anytime.presentation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import carsharing.anytime.AttributeIdArrays
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.switchValue
import ru.belnolor.util.android.extensions.textValue
import ru.belnolor.util.android.extensions.visibleValue

class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    // The layout must be inflated before the delegates below look up their views
    init {
        inflate(context, R.layout.view_switcher, this)
    }

    var title: CharSequence by findViewById<AppCompatTextView>(ResourceIds.TimeView_id5)
        .textValue()

    var switch: Boolean by findViewById<SwitchMaterial>(ResourceIds.SwitchView_id)
        .switchValue()

    var info: Boolean by findViewById<AppCompatImageView>(ResourceIds.SwitchView_id2)
        .visibleValue()

    /**
     * This block runs after the delegates are created, so assigning title here writes into the
     * inflated text view. A missing attribute becomes empty text.
     */
    init {
        onAttrs(attrs, AttributeIdArrays.attributeIdsTertiary) { array ->
            title = array.getString(0) ?: ""
        }
    }

    /**
     * Replaces any click listener the icon had before, so only the latest action runs.
     */
    fun setOnClickAction(action: () -> Unit) {
        findViewById<AppCompatImageView>(ResourceIds.SwitchView_id2).setOnClickListener {
            action.invoke()
        }
    }

    /**
     * Each call replaces the previous listener, and it receives every checked change the switch
     * reports.
     */
    fun setOnSwitchChangedListener(listener: (Boolean) -> Unit) {
        findViewById<SwitchMaterial>(ResourceIds.SwitchView_id).setOnCheckedChangeListener { _, isChecked ->
            listener.invoke(isChecked)
        }
    }
}

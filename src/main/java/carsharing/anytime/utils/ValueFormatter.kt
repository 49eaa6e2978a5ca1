package carsharing.anytime.utils

import android.widget.NumberPicker

/**
 * Shows a picker value, which counts thousands, as the whole sum: 5 is "5 000".
 */
class ValueFormatter : NumberPicker.Formatter {
    override fun format(value: Int): String = "$value 000"
}

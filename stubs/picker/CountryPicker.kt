// Stand-in for the identity-verification SDK's country picker (its core module is not in the tree):
// binds a flagged phone input to a country list; the input shows the chosen country's code and a
// tap on that code opens the list.
package picker

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

class CountryPicker(private val context: Context, private val appConfig: AppConfig) {

    var selected: SNSCountryPicker.CountryItem? = null
        private set

    fun bind(layout: SNSFlaggedInputLayout, items: List<SNSCountryPicker.CountryItem>, default: SNSCountryPicker.CountryItem?) {
        select(layout, default)
        layout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        layout.setEndIconOnClickListener {
            AlertDialog.Builder(context)
                .setItems(items.map { it.name }.toTypedArray()) { _, which -> select(layout, items[which]) }
                .show()
        }
    }

    private fun select(layout: SNSFlaggedInputLayout, item: SNSCountryPicker.CountryItem?) {
        selected = item
        layout.prefixText = item?.code
    }
}

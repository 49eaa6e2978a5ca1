// Stand-in for the identity-verification SDK's country picker (its core module is not in the tree):
// binds a flagged phone input to a country list; the input shows the chosen country's code and a
// tap on that code opens the list. The number is valid when it is a phone number that starts with
// the chosen country's dialing code (when the config gives one).
package picker

import android.content.Context
import android.telephony.PhoneNumberUtils
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

class CountryPicker(private val context: Context, private val appConfig: AppConfig) {

    var selected: SNSCountryPicker.CountryItem? = null
        private set

    private var layout: SNSFlaggedInputLayout? = null

    fun bind(flaggedInputLayout: SNSFlaggedInputLayout, countryItems: List<SNSCountryPicker.CountryItem>, selectedItem: SNSCountryPicker.CountryItem?) {
        val layout = flaggedInputLayout
        val items = countryItems
        this.layout = layout
        select(layout, selectedItem)
        layout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        layout.setEndIconOnClickListener {
            AlertDialog.Builder(context)
                .setItems(items.map { it.name }.toTypedArray()) { _, which -> select(layout, items[which]) }
                .show()
        }
    }

    fun isValid(): Boolean {
        val number = layout?.editText?.text?.filterNot { it.isWhitespace() }?.toString().orEmpty()
        val code = selected?.let { appConfig.phoneMasks[it.code]?.countryCode }
        return PhoneNumberUtils.isGlobalPhoneNumber(number) && (code == null || number.startsWith("+$code"))
    }

    private fun select(layout: SNSFlaggedInputLayout, item: SNSCountryPicker.CountryItem?) {
        selected = item
        layout.prefixText = item?.code
    }
}

/*
 * Shows a frameless dialog built from the parking info layout, whose dismiss button closes it. The
 * companion gives a fixed tag to use when showing it through a fragment manager.
 */
package carsharing.anytime.presentation.parking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class ParkingInfoDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here because it has to be in place before the dialog window is created.
        setStyle(STYLE_NO_FRAME, R.style.PrimeDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_parking_info, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this.view?.findViewById<View>(ResourceIds.dismissButton) as Button).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * The tag is the class's full name, so every instance is shown under the same tag.
         */
        private val dialogTag = ParkingInfoDialogFragment::class.java.name

        fun getDialogTag(): String {
            return dialogTag
        }
    }
}

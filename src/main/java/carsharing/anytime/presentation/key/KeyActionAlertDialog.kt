/*
 * Alert dialog that can show up to two extra actions. setActions must be called before the view is
 * created, because onViewCreated reads the stored actions once. Each non-null action is bound
 * through the base class's bindAction.
 */
package carsharing.anytime.presentation.key

import android.os.Bundle
import android.view.View
import android.widget.Space
import android.widget.TextView
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog

class KeyActionAlertDialog : ActionAlertDialog() {

    private var primaryAction: ActionAlertDialog.Action? = null
    private var secondaryAction: ActionAlertDialog.Action? = null

    fun setActions(primary: ActionAlertDialog.Action?, secondary: ActionAlertDialog.Action?) {
        primaryAction = primary
        secondaryAction = secondary
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When at least one action exists, the spacer and separator are shown. The default action
        // text is made invisible, so it still keeps its layout space.
        if (primaryAction != null || secondaryAction != null) {
            requireView().findViewById<Space>(ResourceIds.actionsSpace).visibility = View.VISIBLE
            requireView().findViewById<View>(ResourceIds.actionsSeparator).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.defaultActionText).visibility = View.INVISIBLE
        }

        // bindAction returns a function for the given view, which is then applied to this action.
        primaryAction?.let {
            bindAction(requireView().findViewById<TextView>(ResourceIds.primaryActionText)).invoke(it)
        }

        secondaryAction?.let {
            bindAction(requireView().findViewById<TextView>(ResourceIds.secondaryActionText)).invoke(it)
        }
    }
}

/*
 * A bottom sheet dialog that callers configure by setting its public properties before showing it;
 * onViewCreated reads them once and reveals only the views whose property is set. Each of the nine
 * Action slots fills its matching button, and a click runs the callback and then dismisses. Cancel
 * and dismiss events are passed on to the two listener lambdas after the base class handles them.
 */
package carsharing.anytime.base

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import java.util.Locale

open class ActionAlertDialog : BottomDialogFragment() {
    var firstAction: Action? = null
    var secondAction: Action? = null
    var thirdAction: Action? = null
    var fourthAction: Action? = null
    var fifthAction: Action? = null
    var sixthAction: Action? = null
    var seventhAction: Action? = null
    var eighthAction: Action? = null
    var ninthAction: Action? = null
    var showRating: Boolean = false
    /**
     * Holds the label text, a drawable resource id drawn at the text's end, and a color resource
     * id, all applied by applyLabel.
     */
    var label: Triple<String, Int, Int>? = null
    var title: String? = null
    var message: String? = null
    var note: String? = null
    var caption: String? = null
    var image: Drawable? = null
    /**
     * Both listeners default to no-op lambdas, so they can be invoked without null checks.
     */
    var dismissListener = { }
    var cancelListener = { }

    class Action(
        val text: CharSequence,
        val enabled: Boolean = true,
        val icon: Drawable? = null,
        val callback: (() -> Unit)? = null
    )

    /**
     * Returns a lambda so the view is looked up first and the value is applied afterwards; the
     * view is made visible only when a value exists.
     */
    private fun bindText(view: TextView) = { text: String ->
        view.visibility = View.VISIBLE
        view.text = text
    }

    private fun bindImage(view: ImageView) = { image: Drawable ->
        view.visibility = View.VISIBLE
        view.setImageDrawable(image)
    }

    /**
     * Writes into the same captionText view as caption, and runs after caption binding, so a label
     * replaces any caption text.
     */
    private fun applyLabel(text: String, image: Int, color: Int) {
        findView<TextView>(ResourceIds.captionText).apply {

            layoutParams = layoutParams.apply {
                // Wrapping the width keeps the end drawable right after the text instead of at the
                // view's far edge.
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            visibility = View.VISIBLE
            setText(text)
            setTextColor(ContextCompat.getColor(context, color))
            // Relative slots are start, top, end, bottom; a 0 leaves that slot empty.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, image, 0)
            compoundDrawablePadding =
                (resources.getDimension(R.dimen.padding_small)).toInt()
            // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
            // second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_tiny)
            )
        }
    }

    protected fun bindClick(view: View, callback: (() -> Unit)?) {
        view.setOnClickListener {
            // The callback runs before dismiss, so it still sees the dialog attached; a null
            // callback still dismisses.
            callback?.invoke()
            dismiss()
        }
    }

    /**
     * Alpha is reset to 1 and enabled state comes from the action; the icon goes in the top slot,
     * and a null icon leaves the existing drawables unchanged.
     */
    protected fun bindAction(view: TextView) = { action: Action ->
        view.visibility = View.VISIBLE
        view.text = action.text
        view.alpha = 1f
        view.isEnabled = action.enabled

        action.icon?.also {
            view.setCompoundDrawablesWithIntrinsicBounds(null, it, null, null)
        }

        bindClick(view, action.callback)
    }

    /**
     * Returns false when no dialog has been created yet.
     */
    fun isDialogShowing() = dialog?.isShowing ?: false

    fun showOn(manager: FragmentManager) {
        show(manager, "ActionAlertDialog")
    }

    override fun onCancel(dialogInterface: DialogInterface) {
        super.onCancel(dialogInterface)
        cancelListener.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_action_alert, container)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        dismissListener.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is shown lowercased using the default locale.
        title?.lowercase(Locale.getDefault())?.apply {
            bindText(findView<TextView>(ResourceIds.titleText))(this)
        }
        message?.apply { bindText(findView<TextView>(ResourceIds.messageText))(this) }
        note?.apply { bindText(findView<TextView>(ResourceIds.noteText))(this) }
        caption?.apply { bindText(findView<TextView>(ResourceIds.captionText))(this) }
        image?.apply { bindImage(findView<ImageView>(ResourceIds.imageView))(this) }

        // The spacers appear only if some content sits above the buttons; with only actions set,
        // they keep their layout state.
        if (title != null ||
            message != null ||
            note != null ||
            caption != null ||
            showRating ||
            image != null
        ) {
            findView<Space>(ResourceIds.topSpace).visibility = View.VISIBLE
            findView<Space>(ResourceIds.bottomSpace).visibility = View.VISIBLE
        }

        firstAction?.also { bindAction(findView<TextView>(ResourceIds.firstActionButton))(it) }
        secondAction?.also { bindAction(findView<TextView>(ResourceIds.secondActionButton))(it) }
        thirdAction?.also { bindAction(findView<TextView>(ResourceIds.thirdActionButton))(it) }
        fourthAction?.also { bindAction(findView<TextView>(ResourceIds.fourthActionButton))(it) }
        fifthAction?.also { bindAction(findView<TextView>(ResourceIds.fifthActionButton))(it) }
        sixthAction?.also { bindAction(findView<TextView>(ResourceIds.sixthActionButton))(it) }
        seventhAction?.also { bindAction(findView<TextView>(ResourceIds.seventhActionButton))(it) }
        eighthAction?.also { bindAction(findView<TextView>(ResourceIds.eighthActionButton))(it) }
        ninthAction?.also { bindAction(findView<TextView>(ResourceIds.ninthActionButton))(it) }


        // Runs after caption binding, so a label overrides the caption in the shared view.
        label?.also { applyLabel(it.first, it.second, it.third) }

        if (showRating)
            findView<RatingBar>(ResourceIds.ratingBar).visibility = View.VISIBLE
    }
}

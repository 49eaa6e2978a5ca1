/*
 * Base fragment that shows its content as a bottom sheet inside a CoordinatorLayout, with a
 * tappable shadow behind it. onCreateView inflates a root layout and puts the subclass layout into
 * the sheet container; initUi then attaches a hidden BottomSheetBehavior that collapses to the
 * content's height once measured. Closing always goes through hiding the sheet, and
 * finishWhenClosed and innerCloseListener decide whether hiding runs a caller's listener and
 * whether the screen then finishes.
 */
package ru.belnolor.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.belnolor.core.extensions.finish
import ru.belnolor.core.ui.sheet.SheetFragment
import ru.belnolor.util.android.extensions.addOnBackPressedCallback
import ru.belnolor.util.android.extensions.onHeightChange

abstract class BaseSheetFragment(
    @LayoutRes val sheetLayoutId: Int,
    @DrawableRes val sheetShadowBg: Int? = null
) : BaseFragment(0), SheetFragment {

    open val onBackPressedAction: (() -> Unit)? = null

    open val hasShadow: Boolean = true

    private var finishWhenClosed = true

    private var innerCloseListener: (() -> Unit)? = null

    private var sheetContainer: ViewGroup? = null

    private var sheetShadow: View? = null

    private val bottomSheetBehavior by lazy { BottomSheetBehavior<View>() }

    private val bottomSheetCallback by lazy {
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> onSheetHidden()
                else -> Unit
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = changeShadowAlpha(slideOffset)
        }
    }

    private fun changeShadowAlpha(alpha: Float) {
        if (!hasShadow) return

        // slideOffset runs from -1 (hidden) to 0 (collapsed), so adding 1 fades the shadow from 0
        // to 1; a NaN offset counts as 0, giving full alpha.
        sheetShadow?.alpha = (alpha.takeIf { !it.isNaN() } ?: 0f) + 1
    }

    private fun close() {
        // If the sheet is already hidden, no state change would fire the callback, so
        // onSheetHidden is called directly.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) onSheetHidden()
        else bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onSheetHidden() {
        this.innerCloseListener?.invoke()

        if (finishWhenClosed) onReadyToFinish()
    }

    // for overriding
    open val rootLayoutId: Int
        get() = R.layout.fragment_base_sheet

    open val sheetContainerId: Int
        get() = R.id.vSheetContainer

    open val sheetShadowId: Int
        get() = R.id.vSheetShadow

    // for overriding
    open fun closeAndFinish() {
        this.finishWhenClosed = true
        this.innerCloseListener = null

        close()
    }

    override fun initUi() {
        super.initUi()
        activity?.addOnBackPressedCallback(this) {
            (onBackPressedAction ?: ::closeAndFinish)()

            true
        }

        val behavior = bottomSheetBehavior
        (sheetContainer?.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
        behavior.isHideable = true
        // Starts hidden; the height listener below sets peekHeight and collapses the sheet, so it
        // slides in once its size is known.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.setBottomSheetCallback(bottomSheetCallback)

        sheetContainer?.onHeightChange { height ->
            behavior.peekHeight = height
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        sheetShadow?.setOnClickListener { closeAndFinish() }
    }

    /**
     * The layout id 0 given to BaseFragment means the view comes from here: rootLayoutId is
     * inflated, and the container takes the content's layout height before the content replaces
     * its children.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(rootLayoutId, container, false) as ViewGroup
        sheetContainer = view.findViewById(sheetContainerId)
        sheetShadow = view.findViewById(sheetShadowId)
        sheetShadowBg?.let { sheetShadow?.setBackgroundResource(it) }

        val content = inflater.inflate(sheetLayoutId, sheetContainer, false)
        sheetContainer?.also {
            it.layoutParams.height = content.layoutParams.height
            it.removeAllViews()
            it.addView(content)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bottomSheetBehavior.setBottomSheetCallback(null)
        // Resets the close mode so a recreated view starts with the finishing default.
        finishWhenClosed = true
        innerCloseListener = null
    }

    open fun onReadyToFinish() {
        finish()
    }

    override fun close(innerCloseListener: () -> Unit) {
        // Hides the sheet without finishing and runs the given listener once hidden;
        // closeAndFinish clears the listener and restores finishing.
        this.finishWhenClosed = false
        this.innerCloseListener = innerCloseListener

        close()
    }
}

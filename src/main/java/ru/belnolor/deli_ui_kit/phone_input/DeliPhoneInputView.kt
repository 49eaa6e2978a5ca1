/*
 * Combines a country-code box and a phone-number field into one horizontal widget driven by three
 * immutable snapshots: data (texts and mask), state (focus and error flags) and UI config
 * (optional features and cursor). Each setter compares the new snapshot with the stored one and
 * returns early when they are equal; otherwise it stores the snapshot and pushes it to the child
 * views. Listeners on the number field feed back into these setters: a focus change copies the
 * state, and every text change clears the error through mutateData, which in turn flips the
 * state's error flag. updateInputAction recomputes the trailing action after each such change.
 */
package ru.belnolor.deli_ui_kit.phone_input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.view_deli_phone_input.view.*

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.extensions.getDimenF
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.showKeyboard
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf
import ru.belnolor.util.android.extensions.view.onTextChanged
import ru.belnolor.util.android.extensions.view.setCursorDrawableRes
import ru.belnolor.util.extensions.orFalse
import ru.belnolor.util.extensions.orTrue

class DeliPhoneInputView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    /**
     * These stay null until the init block fills them from XML attributes, and mutateData does
     * nothing while currentData is null.
     */
    private var currentData: DeliPhoneInputData? = null
    private var currentState: DeliPhoneInputState? = null
    private var currentUiConfig: DeliPhoneInputUiConfig? = null

    private var onCountryCodeClickedAction: (() -> Unit)? = null

    /**
     * Read only when a state with focus = true is applied, so the dimension is resolved on the
     * first focus.
     */
    private val elevation8 by lazy { getDimenF(R.dimen.elevation_8) }

    private val changePhoneInputCodeIsAllowed: Boolean
        get() = currentUiConfig?.changePhoneInputCodeIsAllowed.orTrue()

    private val currentInput: String
        get() = vDeliPhoneInputNumberField.editableText.toString()
    private val hasInput: Boolean
        get() = currentInput.isNotEmpty()

    init {
        orientation = HORIZONTAL
        inflate(R.layout.view_deli_phone_input)
        onAttrs(
            attrs = attributeSet,
            arrayId = R.styleable.DeliPhoneInputView
        ) {
            // Order matters: setData runs while currentState is still null, so its error flag is
            // not pushed, and the later setState supplies error = false to match the empty error
            // text.
            setData(
                DeliPhoneInputData(
                    code = getString(
                        R.styleable.DeliPhoneInputView_deli_phone_input_code
                    ).orEmpty(),
                    mask = getString(
                        R.styleable.DeliPhoneInputView_deli_phone_input_mask
                    ).orEmpty(),
                    hint = getString(
                        R.styleable.DeliPhoneInputView_deli_phone_input_hint
                    ).orEmpty(),
                    error = ""
                )
            )
            setUiConfig(
                DeliPhoneInputUiConfig(
                    bottomErrorAllowed = getBoolean(
                        R.styleable.DeliPhoneInputView_deli_phone_input_error_available,
                        false
                    ),
                    clearActionAllowed = getBoolean(
                        R.styleable.DeliPhoneInputView_deli_phone_input_clear_available,
                        false
                    ),
                    changePhoneInputCodeIsAllowed = getBoolean(
                        R.styleable.DeliPhoneInputView_deli_change_phone_input_code_available,
                        true
                    ),
                    cursorDrawableRes = getResourceId(
                        R.styleable.DeliPhoneInputView_deli_input_cursor_drawable_res,
                        R.drawable.dw_input_cursor_mint
                    )
                )
            )
            setState(
                DeliPhoneInputState(
                    focus = false,
                    error = false
                )
            )
        }

        vDeliPhoneInputCodeBackground.disableParentChildrenClipping()

        setOutline(vDeliPhoneInputCodeBackground)
        setOutline(vDeliPhoneInputNumberBackground)

        // Only the focus flag is copied, so a pending error survives focus changes.
        // updateInputAction is called explicitly because setState returns early when the state is
        // unchanged.
        vDeliPhoneInputNumberField.setOnFocusChangeListener { _, hasFocus ->
            currentState?.let {
                setState(
                    it.copy(
                        focus = hasFocus
                    )
                )
            }
            updateInputAction()
        }
        vDeliPhoneInputNumberField.onTextChanged {
            // Any edit clears the error. For example, with "Wrong number" shown while focused,
            // typing a digit sets the error to "", setData sets state.error = false, and the
            // number background switches from bg_input_error to bg_input_focused.
            mutateData(
                error = ""
            )
            updateInputAction()
        }
        vDeliPhoneInputActionClear.setOnClickListener {
            // The clear button is visible only when the field is focused and holds input (see
            // updateInputAction).
            vDeliPhoneInputNumberField.setText("")
        }
        vDeliPhoneInputCodeBackground.setOnClickListener {
            onCountryCodeClickedAction?.invoke()
        }
    }

    private fun setData(currentData: DeliPhoneInputData) {
        // Data class equality skips re-applying identical texts and mask, and also avoids a
        // redundant setState call.
        if (this.currentData == currentData) return

        this.currentData = currentData

        vDeliPhoneInputCodeText.text = currentData.code
        vDeliPhoneInputNumberField.hint = currentData.hint
        vDeliPhoneInputNumberField.setMask(currentData.mask)

        vDeliPhoneInputError.text = currentData.error
        // The error text drives the error flag, so any non-empty message puts the view into the
        // error state. This step is skipped while no state exists yet.
        currentState?.let {
            setState(
                it.copy(
                    error = currentData.error.isNotEmpty()
                )
            )
        }
    }

    private fun setOutline(view: View) {
        view.setDeliOutline()
        view.setClipToOutline(true)
    }

    /**
     * Resets to the default (spacer shown, clear hidden) and swaps the two only when the field is
     * focused, non-empty and clearing is allowed, so both are never visible at once.
     */
    private fun updateInputAction() {
        vDeliPhoneInputActionSpace.visible()
        vDeliPhoneInputActionClear.gone()
        vDeliPhoneInputCodeImage.visibleIf(changePhoneInputCodeIsAllowed)
        if (currentState?.focus.orFalse() && hasInput && currentUiConfig?.clearActionAllowed.orFalse()) {
            vDeliPhoneInputActionSpace.gone()
            vDeliPhoneInputActionClear.visible()
        }
    }

    //region Publish api
    fun focus() {
        // Requesting focus fires the focus listener, which updates the stored state before the
        // keyboard is shown.
        vDeliPhoneInputNumberField.requestFocus()
        showKeyboard(
            context = context,
            view = vDeliPhoneInputNumberField
        )
    }

    /**
     * Reports the stored state's focus flag, kept current by the focus listener, rather than
     * querying the view.
     */
    val hasFocus: Boolean
        get() = currentState?.focus.orFalse()

    /**
     * A null argument keeps the current value, so passing "" is how to clear a field such as
     * error. Before currentData is set, this changes nothing and returns null.
     */
    fun mutateData(
        code: String? = null,
        mask: String? = null,
        hint: String? = null,
        error: String? = null
    ): Unit? =
        currentData?.let {
            setData(
                it.copy(
                    code = code ?: it.code,
                    mask = mask ?: it.mask,
                    hint = hint ?: it.hint,
                    error = error ?: it.error
                )
            )
        }

    fun setOnPhoneChangedListener(listener: (String) -> Unit) {
        // A null phone from the field reaches the listener as an empty string.
        vDeliPhoneInputNumberField.setOnPhoneChangedListener { listener(it.orEmpty()) }
    }

    fun setOnPhoneCodeClickedAction(onCountryCodeClickedAction: () -> Unit) {
        this.onCountryCodeClickedAction = onCountryCodeClickedAction
    }

    fun setState(currentState: DeliPhoneInputState) {
        // Equal states return early, so the views are restyled only on a real change.
        if (this.currentState == currentState) return

        this.currentState = currentState

        vDeliPhoneInputNumberBackground.setBackgroundResource(
            when {
                // The number box shows an error style whether focused or not, while the code box
                // below reflects only focus.
                currentState.error && currentState.focus -> R.drawable.bg_input_error
                currentState.error && currentState.focus.not() -> R.drawable.bg_input_error_unfocused
                currentState.focus -> R.drawable.bg_input_focused
                else -> R.drawable.bg_input_unfocused
            }
        )

        vDeliPhoneInputCodeBackground.setBackgroundResource(
            if (currentState.focus) R.drawable.bg_input_focused else R.drawable.bg_input_unfocused
        )

        // Both boxes share one elevation: elevation8 when focused and zero otherwise.
        val focusElevation = if (currentState.focus) elevation8 else ELEVATION_0
        vDeliPhoneInputNumberBackground.elevation = focusElevation
        vDeliPhoneInputCodeBackground.elevation = focusElevation

        updateInputAction()
    }

    fun setUiConfig(currentUiConfig: DeliPhoneInputUiConfig) {
        if (this.currentUiConfig == currentUiConfig) return

        // This must be stored before the next line, because changePhoneInputCodeIsAllowed reads
        // currentUiConfig.
        this.currentUiConfig = currentUiConfig

        vDeliPhoneInputCodeBackground.isEnabled = changePhoneInputCodeIsAllowed
        updateInputAction()

        // The error text view's visibility follows bottomErrorAllowed alone, regardless of whether
        // an error is set.
        vDeliPhoneInputError.visibleIf(currentUiConfig.bottomErrorAllowed)
        vDeliPhoneInputNumberField.setCursorDrawableRes(
            drawableRes = currentUiConfig.cursorDrawableRes
        )
    }

    fun unfocus() {
        // If the field had focus, clearing it fires the focus listener, which sets the state's
        // focus to false.
        vDeliPhoneInputNumberField.clearFocus()
    }
    //endregion

    private companion object {
        /**
         * Elevation used for both boxes whenever the field is unfocused.
         */
        const val ELEVATION_0 = 0F
    }
}

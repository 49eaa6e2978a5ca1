/*
 * A vertical input widget that wraps a text field with a top hint label, an error label below it
 * and one action slot on the right. That slot holds a spacer, a text action, a clear icon or a
 * loading animation. It keeps three snapshots: DeliInputData for texts, DeliInputUiConfig for
 * toggles and DeliInputState for flags. Each setter skips equal values, stores the new one and
 * redraws the views it affects; setData feeds error presence into the state, and each accepted
 * state change recomputes the background, elevation and action slot. Field focus and edits feed
 * back into state and data, so typing clears any error.
 */
package ru.belnolor.deli_ui_kit.input

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.extensions.getDimenF
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.hideKeyboard
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.invisibleIf
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.showKeyboard
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.visibleIf
import ru.belnolor.util.android.extensions.view.onTextChanged
import ru.belnolor.util.android.extensions.view.setCursorDrawableRes
import ru.belnolor.util.extensions.orFalse

class DeliInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Read from resources only on first use, which is the first time a focused state is applied.
     */
    private val elevation8 by lazy {
        getDimenF(R.dimen.elevation_8)
    }

    /**
     * Holds a single external callback; setOnTextChangedAction replaces any earlier one.
     */
    private var onTextChangedAction: ((String) -> Unit)? = null

    private val currentInput: String
        get() = findViewById<EditText>(R.id.vDeliInputField).editableText.toString()

    /**
     * Reports the stored state's focus flag, not the field's own focus, and is false before any
     * state is set.
     */
    val hasFocus: Boolean
        get() = currentState?.focus.orFalse()

    private val hasInput: Boolean
        get() = currentInput.isNotEmpty()

    /**
     * These stay null until their setters run; the update helpers treat missing flags as false
     * through orFalse and a missing empty-action label as empty.
     */
    private var currentData: DeliInputData? = null
    private var currentState: DeliInputState? = null
    private var currentUiConfig: DeliInputUiConfig? = null

    init {
        orientation = VERTICAL
        inflate(R.layout.view_deli_input)
        disableParentChildrenClipping()
        findViewById<ConstraintLayout>(R.id.vDeliInputBackground).let { background ->
            background.setDeliOutline()
            background.clipToOutline = true
        }
        findViewById<EditText>(R.id.vDeliInputField).let { field ->
            val priorKeyListener = field.keyListener
            // Focus changes are copied into the state only once a state exists; updateInputAction
            // runs either way.
            field.setOnFocusChangeListener { _, isFocused ->
                currentState?.let { state ->
                    setState(state.copy(focus = isFocused))
                }
                updateInputAction()
                // без фокуса ввод с клавиатуры отключается
                field.keyListener = if (!isFocused) null else priorKeyListener
            }
            // Each edit refreshes the hint and action slot, then clears the error text. Through
            // setData, that also resets the state's error flag. Only after this is the external
            // callback notified.
            field.onTextChanged { text ->
                updateTopHintVisibility()
                updateInputAction()
                mutateData(error = "")
                onTextChangedAction?.invoke(text)
            }
        }
        // The clear icon only empties the field text; it does not change data or state itself.
        findViewById<ImageView>(R.id.vDeliInputActionClear).setOnClickListener {
            findViewById<EditText>(R.id.vDeliInputField).setText("")
        }
        // Data is set before state, so setData finds no state and cannot set the error flag; the
        // explicit initial state at the end starts every flag as false.
        onAttrs(attrs, R.styleable.DeliInputView) { attrs ->
            setData(
                DeliInputData(
                    hint = attrs.getString(R.styleable.DeliInputView_deli_input_hint).orEmpty(),
                    error = "",
                    emptyAction = attrs.getString(R.styleable.DeliInputView_deli_input_empty_action).orEmpty()
                )
            )
            // Each toggle defaults to false, and the cursor falls back to the mint input cursor
            // drawable.
            setUiConfig(
                DeliInputUiConfig(
                    topHintAllowed = attrs.getBoolean(R.styleable.DeliInputView_deli_input_top_hint_available, false),
                    bottomErrorAllowed = attrs.getBoolean(R.styleable.DeliInputView_deli_input_error_available, false),
                    clearActionAllowed = attrs.getBoolean(R.styleable.DeliInputView_deli_input_clear_available, false),
                    cursorDrawableRes = attrs.getResourceId(
                        R.styleable.DeliInputView_deli_input_cursor_drawable_res,
                        R.drawable.dw_input_cursor_mint
                    ),
                )
            )
            setState(DeliInputState(focus = false, error = false, loading = false))
        }
    }

    /**
     * Resets the slot so only the spacer is visible and the animation is stopped, then shows at
     * most one action. Loading has priority. Otherwise, when the field is focused, an empty field
     * shows the text action if its label is non-empty, and a non-empty field shows the clear icon
     * if that is allowed. Example: focused, input "ab", clear allowed and not loading gives the
     * clear icon; the same while unfocused leaves only the spacer.
     */
    private fun updateInputAction() {
        findViewById<Space>(R.id.vDeliInputActionSpace).visible()
        findViewById<TextView>(R.id.vDeliInputActionText).gone()
        findViewById<ImageView>(R.id.vDeliInputActionClear).gone()
        findViewById<LottieAnimationView>(R.id.vDeliInputActionLoading).run {
            cancelAnimation()
            gone()
        }
        if (currentState?.loading.orFalse()) {
            findViewById<Space>(R.id.vDeliInputActionSpace).gone()
            findViewById<LottieAnimationView>(R.id.vDeliInputActionLoading).run {
                playAnimation()
                visible()
            }
        } else if (currentState?.focus.orFalse()) {
            if (!hasInput && !currentData?.emptyAction.isNullOrEmpty()) {
                findViewById<Space>(R.id.vDeliInputActionSpace).gone()
                findViewById<TextView>(R.id.vDeliInputActionText).visible()
            } else if (hasInput && currentUiConfig?.clearActionAllowed.orFalse()) {
                findViewById<Space>(R.id.vDeliInputActionSpace).gone()
                findViewById<ImageView>(R.id.vDeliInputActionClear).visible()
            }
        }
    }

    /**
     * With the top hint disallowed the label is gone; otherwise invisibleIf hides it while the
     * field is empty and shows it from the first typed character.
     */
    private fun updateTopHintVisibility() {
        if (currentUiConfig?.topHintAllowed.orFalse().not()) {
            findViewById<TextView>(R.id.vDeliInputHint).gone()
        } else {
            // если был введен хотя бы символ
            findViewById<TextView>(R.id.vDeliInputHint).invisibleIf(!hasInput)
        }
    }

    /**
     * The equality guard keeps repeated calls, such as the error clearing on every edit, from
     * redrawing the texts. The error label's text is set here, but its visibility comes only from
     * the UI config. A non-empty error sets the state's error flag: for example, error "Required"
     * gives error = true.
     */
    fun setData(data: DeliInputData) {
        if (currentData == data) return
        currentData = data
        findViewById<TextView>(R.id.vDeliInputHint).text = data.hint
        findViewById<EditText>(R.id.vDeliInputField).hint = data.hint
        findViewById<TextView>(R.id.vDeliInputActionText).text = data.emptyAction
        val hasError = data.error.isNotEmpty()
        findViewById<TextView>(R.id.vDeliInputError).text = data.error
        currentState?.let {
            setState(it.copy(error = hasError))
        }
    }

    /**
     * Refreshes the hint and action slot because both read config flags; the error label is shown
     * or gone purely by bottomErrorAllowed.
     */
    fun setUiConfig(uiConfig: DeliInputUiConfig) {
        if (currentUiConfig == uiConfig) return
        currentUiConfig = uiConfig
        updateTopHintVisibility()
        updateInputAction()
        findViewById<TextView>(R.id.vDeliInputError).visibleIf(uiConfig.bottomErrorAllowed)
        findViewById<EditText>(R.id.vDeliInputField).setCursorDrawableRes(uiConfig.cursorDrawableRes)
    }

    /**
     * The error background needs both focus and error, so an unfocused field with an error uses
     * the unfocused background. Focus also switches elevation between the 8 dimension and zero.
     */
    fun setState(state: DeliInputState) {
        if (currentState == state) return
        currentState = state
        findViewById<ConstraintLayout>(R.id.vDeliInputBackground).run {
            setBackgroundResource(
                when {
                    state.focus && state.error -> R.drawable.bg_input_error
                    state.focus -> R.drawable.bg_input_focused
                    else -> R.drawable.bg_input_unfocused
                }
            )
            elevation = if (state.focus) {
                elevation8
            } else {
                ELEVATION_0
            }
        }
        // Loading and focus both change which action is shown, so the slot is rebuilt on every
        // accepted state change.
        updateInputAction()
    }

    fun setOnTextChangedAction(onTextChangedAction: (text: String) -> Unit) {
        this.onTextChangedAction = onTextChangedAction
    }

    /**
     * Binds only the text action shown for an empty focused field; the clear icon keeps the
     * handler set in init.
     */
    fun setOnActionClickListener(action: () -> Unit) {
        findViewById<TextView>(R.id.vDeliInputActionText).setOnClickListener {
            action.invoke()
        }
    }

    /**
     * Null arguments keep the current values. Passing an empty error clears the error flag via
     * setData. Does nothing and returns null while no data has been set.
     */
    fun mutateData(hint: String? = null, error: String? = null) =
        currentData?.let { currentData ->
            setData(
                currentData.copy(
                    hint = hint ?: currentData.hint,
                    error = error ?: currentData.error,
                )
            )
        }

    /**
     * Only the loading flag can be changed here; does nothing and returns null while no state
     * exists.
     */
    fun mutateState(loading: Boolean? = null) =
        currentState?.let { currentState ->
            setState(
                currentState.copy(
                    loading = loading ?: currentState.loading,
                )
            )
        }

    /**
     * When focus is granted, the field's focus listener runs, which updates the state and restores
     * key input.
     */
    fun focus() {
        findViewById<EditText>(R.id.vDeliInputField).apply {
            requestFocus()
            showKeyboard(this@DeliInputView.context, this)
        }
    }

    /**
     * Clearing focus runs the same listener the other way, removing the key listener and the
     * focused styling.
     */
    fun unfocus() {
        findViewById<EditText>(R.id.vDeliInputField).apply {
            clearFocus()
            hideKeyboard(this@DeliInputView.context, this)
        }
    }

    private companion object {
        const val ELEVATION_0 = 0f
    }
}

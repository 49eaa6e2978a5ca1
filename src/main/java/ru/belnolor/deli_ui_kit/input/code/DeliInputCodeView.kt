/*
 * Hosts a single code-entry field whose look follows a DeliInputState made of focus, error and
 * loading flags. setState is the one place that applies a state: it moves focus, picks the
 * background and calls updateInputCodeAction, which shows the clear button, the loading indicator
 * or the error shake. Focus changes from the field feed back into setState. The error shake ends
 * by leaving the error state and clearing the text, which puts the field back into focused input.
 * Back, keyboard Done and text-change callbacks are kept as nullable lambdas and only take effect
 * once set.
 */
package ru.belnolor.deli_ui_kit.input.code

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_deli_input_code.view.*
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.deli_ui_kit.input.DeliInputState
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onAttrs
import ru.belnolor.util.android.extensions.setDeliOutline
import ru.belnolor.util.android.extensions.showKeyboard
import ru.belnolor.util.android.extensions.view.onTextChanged
import ru.belnolor.util.android.extensions.view.setCursorDrawableRes
import ru.belnolor.util.android.extensions.visible
import ru.belnolor.util.android.extensions.disableParentChildrenClipping
import ru.belnolor.util.android.service.VibratorService
import ru.belnolor.util.extensions.orFalse

class DeliInputCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal val vibrator by lazy { VibratorService(context) }
    private var maxLength = 0
    /**
     * Null only until init calls setState; setErrorState and setLoadingState do nothing while it
     * is null.
     */
    private var currentState: DeliInputState? = null
    private var onBackClickedAction: (() -> Unit)? = null
    private var onTextChangedAction: ((String) -> Unit)? = null
    private var onKeyboardDoneClickedAction: (() -> Unit)? = null

    /**
     * Loaded on first use, which is the first time updateInputCodeAction meets an unfocused error
     * state.
     */
    private val errorAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.anim_error_shake).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    vibrator.vibrate(VIBRATION_TIME)
                    unfocus()
                }

                // Leaving the error state sets focus back to true and so reopens the keyboard.
                // Clearing the text then fires the text listener, which hides the clear button
                // again.
                override fun onAnimationEnd(animation: Animation?) {
                    setErrorState(false)
                    clearEnteredText()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
    }

    init {
        inflate(R.layout.view_deli_input_code)
        disableParentChildrenClipping()

        with(vDeliInputCode) {
            setDeliOutline()
            clipToOutline = true
        }

        onAttrs(attrs, R.styleable.DeliInputCodeView) {
            // With the attribute absent, maxLength stays 0, and the LengthFilter(0) below then
            // accepts no characters.
            maxLength = getInt(R.styleable.DeliInputCodeView_deli_input_code_max_length, 0)

            vDeliInputCodeField.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxLength)
            )

            vDeliInputCode.minimumWidth = getDimension(
                R.styleable.DeliInputCodeView_deli_input_code_min_width,
                0f
            ).toInt()

            vDeliInputCodeField.setCursorDrawableRes(
                getResourceId(
                    R.styleable.DeliInputCodeView_deli_input_cursor_drawable_res,
                    R.drawable.dw_input_cursor_mint
                )
            )
        }

        // currentState is still null here, so this state is never equal to it and is always
        // applied: all three flags false and the plain background.
        setState(DeliInputState(false, false, false))

        vDeliInputCodeActionClear.setOnClickListener {
            clearEnteredText()
            focus()
        }

        vDeliInputCodeField.onTextChanged {
            updateInputCodeAction()
            onTextChangedAction?.invoke(it)
        }

        // setState assigns currentState before it moves focus, so a focus change caused by
        // setState itself yields an equal state and returns early.
        vDeliInputCodeField.setOnFocusChangeListener { _, hasFocus ->
            currentState?.let { setState(it.copy(focus = hasFocus)) }
        }

        vDeliInputCodeField.setOnEditorActionListener { _, actionId, _ ->
            when {
                // DONE is consumed only when a handler is set; returning false leaves every other
                // action to the default handling.
                onKeyboardDoneClickedAction != null && actionId == EditorInfo.IME_ACTION_DONE -> {
                    onKeyboardDoneClickedAction?.invoke()
                    true
                }
                else -> false
            }
        }

    }

    private fun getCurrentInput(): String = vDeliInputCodeField.editableText.toString()

    /**
     * Both action views are reset first, so at most one of them is visible afterwards, chosen in
     * this order: error, then loading, then input present.
     */
    private fun updateInputCodeAction() {
        with(vDeliInputCodeActionLoading) {
            gone()
            cancelAnimation()
        }

        vDeliInputCodeActionClear.gone()

        when {
            // This branch starts the shake on every call while the state is an unfocused error,
            // including calls that come from text changes.
            currentState?.error.orFalse() && !currentState?.focus.orFalse() -> {
                vDeliInputCodeActionClear.visible()
                vDeliInputCode.startAnimation(errorAnimation)
            }
            currentState?.loading.orFalse() -> with(vDeliInputCodeActionLoading) {
                playAnimation()
                visible()
            }
            getCurrentInput().length > 0 -> vDeliInputCodeActionClear.visible()
            getCurrentInput().isEmpty() -> vDeliInputCodeActionClear.gone()
        }
    }

    fun clearEnteredText() {
        vDeliInputCodeField.text?.clear()
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (
            onBackClickedAction != null &&
            event?.action == KeyEvent.ACTION_UP &&
            event.keyCode == KeyEvent.KEYCODE_BACK
        ) {
            // The handler returns Unit, so let always yields true: the back release is consumed
            // and the superclass never sees it.
            return onBackClickedAction?.invoke()?.let { true } ?: super.dispatchKeyEventPreIme(event)
        }

        return super.dispatchKeyEventPreIme(event)
    }

    fun focus() {
        vDeliInputCodeField.requestFocus()
        showKeyboard(context, vDeliInputCodeField)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        vDeliInputCode.clearAnimation()
    }

    /**
     * Entering error forces focus off and cancels loading, which gives the unfocused error that
     * starts the shake. With false, focus is turned back on and the loading flag is kept.
     */
    fun setErrorState(error: Boolean) = currentState?.let {
        setState(
            it.copy(
                focus = !error,
                error = error,
                loading = if (error) false else it.loading
            )
        )
    }

    /**
     * Loading clears any error and drops focus; setting it to false requests focus again and shows
     * the keyboard.
     */
    fun setLoadingState(loading: Boolean) = currentState?.let {
        setState(
            it.copy(
                focus = !loading,
                error = if (loading) false else it.error,
                loading = loading
            )
        )
    }

    fun setOnBackClickedAction(action: () -> Unit) {
        onBackClickedAction = action
    }

    fun setOnKeyboardDoneClickedAction(action: () -> Unit) {
        onKeyboardDoneClickedAction = action
    }

    fun setOnTextChangedAction(action: ((String) -> Unit)) {
        onTextChangedAction = action
    }

    fun setState(state: DeliInputState) {
        // The equality check stops re-entrant calls from the focus listener and keeps repeated
        // identical states from restarting animations.
        if (currentState == state) return
        currentState = state
        with(state.focus) {
            vDeliInputCodeField.isCursorVisible = this
            if (this) focus() else unfocus()
        }
        vDeliInputCode.setBackgroundResource(
            if (state.error) R.drawable.bg_input_error
            else R.drawable.bg_input_focused
        )

        updateInputCodeAction()
    }

    fun unfocus() {
        vDeliInputCodeField.clearFocus()
    }

    private companion object {
        /**
         * Passed to the vibrator when the error shake starts.
         */
        const val VIBRATION_TIME = 300L
    }

}

// Stand-in for OtpView (com.mukesh.OtpView, android-otpview-pinview), which is published only on
// JitPack. Written from its callers: an EditText that draws one box per character and tells a
// listener once every box is filled.
package com.mukesh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun interface OnOtpCompletionListener {
        fun onOtpCompleted(otp: String)
    }

    /** One box per character; the layout's android:maxLength sets it. */
    val itemCount: Int = filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: 4

    private var listener: OnOtpCompletionListener? = null
    private var lineColor: Int = currentTextColor
    private val itemSize = 48 * resources.displayMetrics.density
    private val itemSpacing = 8 * resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val box = RectF()

    init {
        background = null
        // Unlike the library's OtpView, which draws its own blinking cursor in the current box,
        // this stub shows no cursor at all.
        isCursorVisible = false
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener?) {
        this.listener = listener
    }

    fun setLineColor(color: Int) {
        lineColor = color
        invalidate()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text != null && text.length == itemCount) listener?.onOtpCompleted(text.toString())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + itemCount * itemSize + (itemCount - 1) * itemSpacing
        val height = paddingTop + paddingBottom + itemSize
        setMeasuredDimension(
            resolveSize(width.toInt(), widthMeasureSpec),
            resolveSize(height.toInt(), heightMeasureSpec)
        )
    }

    /**
     * Only rectangle outlines are drawn, whereas the library can also draw line-style items or no
     * item shapes.
     */
    override fun onDraw(canvas: Canvas) {
        linePaint.color = lineColor
        paint.color = currentTextColor
        paint.textAlign = Paint.Align.CENTER
        val value = text?.toString().orEmpty()
        for (i in 0 until itemCount) {
            val left = paddingLeft + i * (itemSize + itemSpacing)
            box.set(left, paddingTop.toFloat(), left + itemSize, paddingTop + itemSize)
            canvas.drawRect(box, linePaint)
            if (i < value.length) {
                val baseline = box.centerY() - (paint.descent() + paint.ascent()) / 2
                canvas.drawText(value, i, i + 1, box.centerX(), baseline, paint)
            }
        }
    }
}

// Stand-in for jp.shts.android:storiesprogressview (StoriesProgressView), which no served repository
// holds: a row of progress segments, one per story, filled over the story duration on a timer; each
// finished segment moves to the next story and the last one completes. Members are the ones
// WhatsNewActivity calls.
package jp.shts.android.storiesprogressview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val trackPaint = Paint().apply { color = Color.argb(0x66, 0xFF, 0xFF, 0xFF) }
    private val fillPaint = Paint().apply { color = Color.WHITE }

    private var storiesCount = 0
    private var storyDuration = 0L
    private var listener: StoriesListener? = null
    private var current = -1
    private var elapsed = 0L
    private var runningSince = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            if (elapsedNow() >= storyDuration) finishCurrent() else handler.postDelayed(this, TICK_MS)
            invalidate()
        }
    }

    fun setStoriesCount(count: Int) {
        storiesCount = count
        invalidate()
    }

    fun setStoryDuration(duration: Long) {
        storyDuration = duration
    }

    fun setStoriesListener(listener: StoriesListener) {
        this.listener = listener
    }

    fun startStories() {
        if (storiesCount > 0) startStory(0)
    }

    fun pause() {
        if (!running) return
        elapsed = elapsedNow()
        running = false
        handler.removeCallbacks(tick)
    }

    fun resume() {
        if (running || current < 0) return
        runningSince = SystemClock.uptimeMillis()
        running = true
        handler.postDelayed(tick, TICK_MS)
    }

    /** Ends the current story at once, as if its time were up. */
    fun skip() {
        // The library ignores skip once the last story has completed; here each further skip on
        // the finished last story calls onComplete again.
        if (current >= 0) finishCurrent()
    }

    /** Goes back one story (the first one restarts). */
    fun reverse() {
        // In the library, reverse after completion does nothing; here it still restarts the
        // previous story.
        if (current < 0) return
        startStory(maxOf(0, current - 1))
        listener?.onPrev()
    }

    fun destroy() {
        running = false
        current = -1
        handler.removeCallbacks(tick)
    }

    private fun elapsedNow() = if (running) elapsed + SystemClock.uptimeMillis() - runningSince else elapsed

    private fun startStory(index: Int) {
        handler.removeCallbacks(tick)
        current = index
        elapsed = 0L
        running = false
        resume()
        invalidate()
    }

    private fun finishCurrent() {
        if (current < storiesCount - 1) {
            startStory(current + 1)
            listener?.onNext()
        } else {
            elapsed = storyDuration
            running = false
            handler.removeCallbacks(tick)
            listener?.onComplete()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (storiesCount <= 0) return
        val gap = GAP_PX
        val segment = (width - gap * (storiesCount - 1)) / storiesCount.toFloat()
        for (i in 0 until storiesCount) {
            val left = i * (segment + gap)
            canvas.drawRect(left, 0f, left + segment, height.toFloat(), trackPaint)
            val fraction = when {
                i < current -> 1f
                i == current && storyDuration > 0 -> (elapsedNow().toFloat() / storyDuration).coerceIn(0f, 1f)
                else -> 0f
            }
            canvas.drawRect(left, 0f, left + segment * fraction, height.toFloat(), fillPaint)
        }
    }

    private companion object {
        const val TICK_MS = 50L
        const val GAP_PX = 8f
    }
}

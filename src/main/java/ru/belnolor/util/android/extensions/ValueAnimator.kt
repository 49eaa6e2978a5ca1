/*
 * Starts a float animation from 'from' to 'to' at once, passes each frame's value to onUpdate, and
 * returns the running animator.
 */
package ru.belnolor.util.android.extensions

import android.animation.ValueAnimator

fun makeAnimation(from: Float, to: Float, duration: Long, onUpdate: (float: Float) -> Unit): ValueAnimator {
    val animator = ValueAnimator.ofFloat(from, to).apply {
        addUpdateListener { onUpdate(it.animatedValue as Float) }
        setDuration(duration)
    }
    animator.start()
    return animator
}

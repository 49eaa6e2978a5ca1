/*
 * Loads a Lottie animation from an asset and plays it in an endless loop once it is ready, keeping
 * at most one pending load per helper. Each load first detaches the previous listener, so a slower
 * earlier load cannot set its composition on the view. The listener clears itself after it runs,
 * and destroy drops any load that is still pending.
 */
package ru.belnolor.deli_ui_kit.base

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieTask

class LottieHelper {

    private var lottieLoadTask: LottieTask<LottieComposition>? = null
    private var lottieLoadListener: LottieListener<LottieComposition>? = null

    private fun cleanup() {
        lottieLoadListener?.let { lottieLoadTask?.removeListener(it) }
        lottieLoadListener = null
        lottieLoadTask = null
    }

    fun destroy() {
        cleanup()
    }

    fun load(animatedView: LottieAnimationView, assetName: String) {
        cleanup()

        // This listener runs only when loading succeeds, because no failure listener is added.
        lottieLoadListener = LottieListener { composition ->
            animatedView.setComposition(composition)
            animatedView.repeatCount = LottieDrawable.INFINITE
            animatedView.repeatMode = LottieDrawable.RESTART
            animatedView.playAnimation()
            // After one delivery, the task and listener references are no longer needed.
            cleanup()
        }
        lottieLoadTask = LottieCompositionFactory
            .fromAsset(animatedView.context, assetName)
            .addListener(lottieLoadListener!!)
    }
}

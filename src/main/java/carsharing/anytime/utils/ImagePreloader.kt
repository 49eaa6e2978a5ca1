/*
 * Preloads a batch of image URLs into Glide's disk cache and reports once every request has
 * finished. A counter of outstanding requests ties the batch together. Each request decrements it
 * on success or failure, and reaching zero fires onAllLoaded.
 */
package carsharing.anytime.utils

import android.content.Context
import android.graphics.drawable.Drawable
import carsharing.anytime.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImagePreloader(
    private val context: Context,
    private val onAllLoaded: () -> Unit,
    private val onError: (String) -> Unit,
) {
    /**
     * Counts requests still in flight; duplicate URLs are counted separately.
     */
    private var pendingCount = 0

    fun preloadImages(urls: List<String>) {
        // Starting a new batch while one is still loading reports an error and ignores the new
        // list.
        if (pendingCount > 0) {
            onError(context.getString(R.string.unknown_error))
            return
        }
        pendingCount = urls.size
        // An empty list completes at once, because no callback would ever bring the count to zero.
        if (pendingCount == 0) {
            onAllLoaded()
            return
        }

        urls.forEach { url ->
            Glide.with(context)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        decrementPending()
                        // Returning false lets Glide carry on with its normal handling of the
                        // result.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failure is reported, but it still counts toward completion, so
                        // onAllLoaded fires even when some images failed.
                        onError(context.getString(R.string.connection_error))
                        decrementPending()
                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload()
        }
    }

    private fun decrementPending() {
        pendingCount--
        if (pendingCount == 0) {
            onAllLoaded()
        }
    }
}

package carsharing.anytime.ext

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Shows the image at the URL; the placeholder stands while it loads and when the URL is null or
 * fails.
 */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

@JvmName("loadImageInto")
fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int) = view.loadImage(url, placeholder)

/**
 * As loadImage, with the corners rounded by radiusPx.
 */
fun loadRoundedImage(view: ImageView, url: String?, @DrawableRes placeholder: Int, radiusPx: Int) {
    Glide.with(view).load(url).placeholder(placeholder).error(placeholder)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(radiusPx)))
        .into(view)
}

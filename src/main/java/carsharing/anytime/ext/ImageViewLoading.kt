package carsharing.anytime.ext

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Shows a local image file, such as a photo just taken.
 */
fun ImageView.loadImage(file: File) {
    Glide.with(this).load(file).into(this)
}

/**
 * Shows the image at the URL in its original size, without downsampling it to the view.
 */
fun ImageView.loadImageOriginal(url: String?) {
    Glide.with(this).load(url).override(Target.SIZE_ORIGINAL).into(this)
}

package carsharing.anytime.utils

import android.graphics.Bitmap
import android.graphics.Canvas

object ImageUtils {

    /**
     * The two pictures side by side, old on the left, with a transparent gap of dividerPx between
     * them; the result is as tall as the taller one.
     */
    fun combine(dividerPx: Float, old: Bitmap, new: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(
            old.width + dividerPx.toInt() + new.width,
            maxOf(old.height, new.height),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawBitmap(old, 0f, 0f, null)
        canvas.drawBitmap(new, old.width + dividerPx, 0f, null)
        return result
    }
}

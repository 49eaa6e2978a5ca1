/*
 * Single photo tile that inflates item_photo and loads an Attachment's url into its rounded image,
 * with car_placeholder shown while it loads. Tapping the close icon calls removeClickListener with
 * the position passed at bind time.
 */
package carsharing.anytime.presentation.concierge.photos

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.ext.loadImage
import com.makeramen.roundedimageview.RoundedImageView

@SuppressLint("ViewConstructor")
internal class PhotoItem(context: Context) : ConstraintLayout(context) {

    /**
     * Defaults to a no-op, so a tap before the adapter assigns a handler does nothing.
     */
    var removeClickListener: (Int) -> Unit = { }

    init {
        View.inflate(context, R.layout.item_photo, this)
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    }

    fun setPhoto(item: Attachment, position: Int) {
        findViewById<RoundedImageView>(ResourceIds.ItemContent).loadImage(item.url, R.drawable.car_placeholder)
        findViewById<ImageView>(ResourceIds.ImageViewClose).setOnClickListener {
            removeClickListener.invoke(position)
        }
    }

}

/*
 * A RecyclerView adapter that shows car thumbnails. In selectable mode each image is loaded with
 * rounded corners and a tap reports its adapter position. Otherwise the image is loaded plainly
 * and made non-clickable. Each view holder owns a PublishSubject, and the adapter subscribes its
 * own subject to every holder's subject, so taps from all rows arrive on the single clickStream.
 */
package carsharing.anytime.presentation.booking.packages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.ext.loadImage
import carsharing.anytime.ext.loadRoundedImage
import com.jsibbold.zoomage.ZoomageView
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import ru.belnolor.util.android.extensions.toPx
import io.reactivex.Observable

class PhotoAdapter(
    private val photos: List<Model.Thumbnail>,
    private val selectable: Boolean = true
) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val viewHolder = PhotoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adt_photo, parent, false
            ), selectable
        )
        // Chains this holder's taps into the adapter-wide subject. This runs once per created
        // holder, not per bind, so recycled holders are not subscribed twice.
        viewHolder.clicks.subscribe(clicks)
        return viewHolder
    }

    override fun getItemCount() = photos.size

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(photos[position])
    }

    /**
     * Initialized during construction, before RecyclerView can call onCreateViewHolder, so the
     * subscription above never sees null.
     */
    private val clicks = PublishSubject.create<Int>()

    /**
     * Exposed as Observable so callers can only listen, not push values.
     */
    val clickStream: Observable<Int>
        get() = clicks

    class PhotoViewHolder(
        override val containerView: View,
        private val selectable: Boolean
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        val clicks = PublishSubject.create<Int>()

        fun bind(file: Model.Thumbnail) = with(file) {
            if (selectable) {
                // The corner radius is 20 passed through toPx.
                loadRoundedImage(
                    containerView.findViewById(ResourceIds.photoImage), url, R.drawable.car_placeholder, 20.toPx()
                )
                containerView.setOnClickListener {
                    onItemClick(it)
                }
            } else {
                // No click listener is set in this branch, and the image's clickability is turned
                // off. Because the selectable flag is fixed per adapter, a recycled holder never
                // switches between the two branches.
                containerView.findViewById<ZoomageView>(ResourceIds.photoImage).isClickable = false
                loadImage(containerView.findViewById(ResourceIds.photoImage), url, R.drawable.car_placeholder)
            }
        }

        private fun onItemClick(view: View) {
            // Emits the current adapterPosition, which is RecyclerView.NO_POSITION (-1) while the
            // item is being removed.
            clicks.onNext(adapterPosition)
        }

    }

}

/*
 * Binds one car model row and renders its look as a blend between an inactive and an active state.
 * bind sets the image, name and availability, then calls applyProgress with 0 or 1. The adapter's
 * scroll listener calls applyProgress with fractional values in between. The inactive and active
 * dimensions and their deltas are read once per holder, so each progress update is plain
 * arithmetic.
 */
package carsharing.anytime.presentation.booking.models

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.ext.loadImage

class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private val nameTextView: TextView = view.findViewById(R.id.nameTextView)
    private val notAvailableLabel: View = view.findViewById(R.id.notAvailableLabel)

    private val resources = view.resources
    private val inactiveImageMargin = resources.getDimensionPixelSize(R.dimen.item_model_image_margin_inactive)
    private val activeImageMargin = resources.getDimensionPixelSize(R.dimen.item_model_image_margin_active)
    private val imageMarginDelta = activeImageMargin - inactiveImageMargin

    private val inactiveTextSize = resources.getDimension(R.dimen.item_model_name_size_inactive)
    private val activeTextSize = resources.getDimension(R.dimen.item_model_name_size_active)
    private val textSizeDelta = activeTextSize - inactiveTextSize

    /**
     * Kept from bind so later applyProgress calls during scrolling know whether the row may
     * brighten.
     */
    private var available = true

    fun bind(model: Model, selected: Boolean) {
        imageView.loadImage(model.image.thumbnail.url, R.drawable.car_placeholder)
        nameTextView.text = model.name

        if (model.available) {
            available = true
            notAvailableLabel.visibility = View.INVISIBLE
        } else {
            available = false
            notAvailableLabel.visibility = View.VISIBLE
        }

        applyProgress(if (selected) 1f else 0f)
    }

    // progress runs from 0 (inactive look) to 1 (fully selected look)
    fun applyProgress(progress: Float) {
        // Available rows fade from 0.5 to 1 alpha; unavailable rows stay at 0.5 whatever the
        // progress.
        itemView.alpha = 0.5f + if (available) (progress / 2f) else 0f
        // Pixel units match getDimension, which already returns pixels.
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inactiveTextSize + textSizeDelta * progress)
        val params = imageView.layoutParams as ViewGroup.MarginLayoutParams
        // Linear blend truncated to whole pixels: with margins of 8 and 16 px, progress 0.5 gives
        // 12.
        params.marginStart = inactiveImageMargin + (imageMarginDelta * progress).toInt()
        imageView.layoutParams = params
        // Margin and text size changes need a new layout pass before they show.
        itemView.requestLayout()
    }

}

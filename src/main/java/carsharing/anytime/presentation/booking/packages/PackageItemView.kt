/*
 * Shows one package feature row with an icon, a title, a checkbox and a count label. The
 * constructor inflates the layout and reads an icon and a highlighted flag from XML attributes.
 * bindFeature then colours the row and sets what is visible from a FeatureItem, and the
 * highlighted flag changes those rules.
 */
package carsharing.anytime.presentation.booking.packages

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import carsharing.anytime.AttributeIdArrays
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.FeatureItem
import kotlinx.android.synthetic.main.view_package_item.view.*

class PackageItemView : ConstraintLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The other constructors delegate here, so inflation and attribute reading happen for every
    // creation path.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_package_item, this)
        attrs?.let {
            // Index 0 is read as the highlighted boolean and index 1 as the icon, by position in
            // attributeIdsSecondary. recycle must come after both reads.
            context.obtainStyledAttributes(it, AttributeIdArrays.attributeIdsSecondary).apply {
                getDrawable(1)?.let { iconDrawable = it; icon.setImageDrawable(iconDrawable)  }
                highlighted = getBoolean(0, false)
                recycle()
            }
        }
    }

    private var iconDrawable: Drawable? = null
    private var highlighted = false

    fun bindFeature(item: FeatureItem) {
        title.text = item.title
        // A highlighted row always shows a black title and no checkbox, whatever the availability.
        // Otherwise an unavailable feature gets a grey title and a visible checkbox.
        if (highlighted) {
            title.setTextColor(ContextCompat.getColor(context, R.color.black))
            checkbox.visibility = View.GONE
        } else {
            title.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (item.available) R.color.black else R.color.grey
                )
            )
            checkbox.visibility = if (item.available) View.GONE else View.VISIBLE
        }
        icon.visibility = if (item.available) View.VISIBLE else View.GONE
        // A null count leaves countLabel as it was, and it is never hidden here.
        item.count?.let {
            countLabel.visibility = View.VISIBLE
            countLabel.text = "$it"
        }
    }
}

/*
 * Fills an ImageView from an Icon. It first sizes the view to the icon's width and height, then
 * picks one of three paths: it sets a drawable resource directly, loads a URL through Glide with
 * optional corner transformations, or, for null, clears the view and hides it. Before a resource
 * is set, any Glide request on the view is cleared so that an earlier URL load cannot replace it
 * when it finishes.
 */
package ru.belnolor.deli_ui_kit.base

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import ru.belnolor.util.android.extensions.gone
import ru.belnolor.util.android.extensions.visibleIf

fun ImageView.setIcon(
    icon: Icon?,
    cornerTransformations: List<Transformation<Bitmap>> = emptyList()
) {

    // A null icon leaves the current layout size untouched.
    icon?.apply { setSize(width, height) }

    when (icon) {
        is Icon.Drawable -> {
            with(Glide.with(this)) {
                // This cancels any pending Glide load into this view, so a late URL result cannot
                // overwrite the resource set next.
                clear(this@setIcon)
            }
            setImageResource(icon.resId)
            visibleIf(icon.isNotEmpty())
        }
        is Icon.Url -> {
            Glide.with(this)
                .load(icon.url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().override(width, height))
                .apply(
                    if (cornerTransformations.isNotEmpty()) {
                        // All given transformations run in list order as one combined bitmap
                        // transform.
                        RequestOptions
                            .bitmapTransform(MultiTransformation(cornerTransformations))
                    } else {
                        // Without corner transformations the request gets RequestOptions.noTransformation()
                        // instead.
                        RequestOptions.noTransformation()
                    }
                )
                .into(this)
                .clearOnDetach()
            // An empty Url still starts the request, but the view stays gone.
            visibleIf(icon.isNotEmpty())
        }
        else -> {
            // Clears both the Glide target and the drawable so that no stale image remains before
            // the view is hidden.
            Glide.with(this).clear(this)
            setImageDrawable(null)
            gone()
        }
    }
}

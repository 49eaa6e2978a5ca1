/*
 * Delegate that holds a drawable resource id and pushes it into this ImageView on every write,
 * then notifies onValueSet.
 */
package ru.belnolor.util.android.extensions

import android.widget.ImageView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun ImageView.imageId(
    onValueSet: (ImageView, Int) -> Unit = { _, _ -> }
): ReadWriteProperty<Any, Int> = object : ReadWriteProperty<Any, Int> {

    private var imageId: Int = 0

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        imageId = value
        // An id of 0 skips setImageResource, so the old image stays, but the callback still gets
        // 0.
        if (imageId != 0) setImageResource(imageId)
        onValueSet(this@imageId, imageId)
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): Int = imageId
}

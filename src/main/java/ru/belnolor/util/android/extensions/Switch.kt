/*
 * Lets a property be delegated to the switch's checked state: reading returns isChecked, and each
 * write sets it and then calls onValueSet with the switch and the new value.
 */
package ru.belnolor.util.android.extensions

import androidx.appcompat.widget.SwitchCompat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun SwitchCompat.switchValue(
    onValueSet: (SwitchCompat, Boolean) -> Unit = { _, _ -> }
): ReadWriteProperty<Any, Boolean> =
        object : ReadWriteProperty<Any, Boolean> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = isChecked

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
                isChecked = value
                onValueSet(this@switchValue, value)
            }
        }

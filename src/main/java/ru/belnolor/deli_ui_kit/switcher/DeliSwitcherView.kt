/*
 * A Material switch that clears its background when created, so no background drawable is drawn
 * behind it.
 */
package ru.belnolor.deli_ui_kit.switcher

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.switchmaterial.SwitchMaterial

class DeliSwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): SwitchMaterial(context, attrs) {

    init {
        background = null
    }
}

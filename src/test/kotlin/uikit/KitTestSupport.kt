package uikit

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ContextThemeWrapper
import carsharing.anytime.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The app theme, as the screens that hold the kit views have it. */
fun themedContext(): Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

/** An AttributeSet as a layout would give it: attr id to its XML value. */
fun attrs(vararg values: Pair<Int, String>) =
    Robolectric.buildAttributeSet().apply { values.forEach { (id, v) -> addAttribute(id, v) } }.build()

/** The solid colour of a shape background (the placeholder drawables tell states apart by it). */
val View.backgroundColor: Int get() = (background as GradientDrawable).color!!.defaultColor

/*
 * Base ConstraintLayout widget that loads screen Koin modules, adds screen plugins to the hosting
 * activity's lifecycle and runs binding hooks while attached. The context must be an
 * AppCompatActivity, since activity casts it. post and postDelayed tag runnables with the widget
 * as token so detaching can clear them.
 */
package ru.belnolor.core

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import org.koin.core.module.Module
import org.koin.core.component.KoinApiExtension
import org.koin.core.component.KoinComponent
import ru.belnolor.core.di.loadModules
import ru.belnolor.core.di.unloadModules
import ru.belnolor.core.plugins.ScreenPlugin

@KoinApiExtension
abstract class BaseWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val screenModules: List<Module> = emptyList()
) : ConstraintLayout(context, attrs), KoinComponent {

    open val screenPlugins = emptyList<ScreenPlugin>()

    val activity: AppCompatActivity
        get() = context as AppCompatActivity

    val lifecycleOwner: LifecycleOwner
        get() = activity

    override fun post(action: Runnable): Boolean {
        // With no handler, as when not attached, this falls back to View.post, whose runnables
        // carry no widget token.
        val h = handler ?: return super.post(action)
        // postAtTime with the current uptime queues the runnable at once, tagged with this widget
        // as its token.
        return h.postAtTime(action, this, SystemClock.uptimeMillis())
    }

    override fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        val h = handler ?: return super.postDelayed(action, delayMillis)
        return h.postAtTime(action, this, SystemClock.uptimeMillis() + delayMillis)
    }

    init {
        loadModules(screenModules)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadModules(screenModules)
        screenPlugins.forEach { lifecycleOwner.lifecycle.addObserver(it) }

        // Runs on every attach, so bindings and data loading repeat if the widget is detached and
        // reattached; destroyBindings is their detach counterpart.
        initBindings()
        initDataLoading()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyBindings()
        unloadModules(screenModules)
        screenPlugins.forEach { lifecycleOwner.lifecycle.removeObserver(it) }
        // Drops this widget's pending posts so they cannot run after detach.
        handler.removeCallbacksAndMessages(this)
    }

    open fun initBindings() = Unit

    open fun initDataLoading() = Unit

    open fun destroyBindings() = Unit
}

package ru.belnolor.core

import android.content.Context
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

    /**
     * Modules load at construction so they resolve before the first attach. They reload on every
     * attach because detach unloads them.
     */
    init {
        loadModules(screenModules)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadModules(screenModules)
        screenPlugins.forEach { lifecycleOwner.lifecycle.addObserver(it) }

        // Bindings and data loading run on every attach, unlike BaseFragment.
        initBindings()
        initDataLoading()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyBindings()
        unloadModules(screenModules)
        screenPlugins.forEach { lifecycleOwner.lifecycle.removeObserver(it) }
        // Drops pending posts so they cannot run after detach.
        handler.removeCallbacksAndMessages(null)
    }

    open fun initBindings() = Unit

    open fun initDataLoading() = Unit

    open fun destroyBindings() = Unit
}

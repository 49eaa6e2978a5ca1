/*
 * Factory and observer helpers for LiveData-based view models: view states skip equal values and
 * run a hook on first activation, while commands and routes are one-shot SingleLiveEvent
 * instances.
 */
package ru.belnolor.core.viewmodel.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import ru.belnolor.core.viewmodel.SingleLiveEvent
import ru.belnolor.core.viewmodel.ViewPayload

fun <T> createViewState(
  initialValue: T? = null,
  onFirstActive: (MutableLiveData<T>) -> Unit = { _ -> },
): MutableLiveData<T> {
  return object : MutableLiveData<T>(initialValue) {
    private var isActivated = false
    override fun onActive() {
      super.onActive()
      if (!isActivated) {
        isActivated = true
        // Runs only on the first onActive of this instance; later inactive-to-active transitions
        // skip it.
        onFirstActive(this)
      }
    }

    override fun setValue(value: T) {
      // Compared with equals, so setting an equal value notifies no observer.
      if (value != this.value) {
        super.setValue(value)
      }
    }
  }
}

fun <T> createViewCommand(): SingleLiveEvent<T> {
  return SingleLiveEvent()
}

fun <T> createViewRouter(): SingleLiveEvent<T> {
  return SingleLiveEvent()
}

fun <T> createViewPayload(initialValue: T): ViewPayload<T> {
  return ViewPayload(initialValue)
}

fun <T> LiveData<T>.observeNotNull(owner: LifecycleOwner, onChanged: (T) -> Unit) {
  this.observe(owner, { it?.let(onChanged) })
}

fun <T> LiveData<T>.observeNullable(owner: LifecycleOwner, onChanged: (T) -> Unit) {
  this.observe(owner, { onChanged(it) })
}

fun <T> SingleLiveEvent<T>.execute(action: () -> T) {
  value = action()
}

fun <T> ViewPayload<T>.update(transform: (T) -> T) {
  synchronized(this) {
    value = value.let(transform)
  }
}

fun <T> MutableLiveData<T>.update(transform: (T) -> T) {
  // When the current value is null the transform is not called and null is assigned again.
  value = value?.let(transform)
}

/*
 * Helpers that keep view state in MutableStateFlow and let a LifecycleOwner observe it through
 * LiveData.
 */
package ru.belnolor.core.viewmodel.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

fun <T> createStateFlowViewState(initialValue: T): MutableStateFlow<T> {
  return MutableStateFlow(initialValue)
}

fun <T> createStateFlowViewPayload(initialValue: T): MutableStateFlow<T> {
  return MutableStateFlow(initialValue)
}

fun <T> StateFlow<T>.observeAsLiveData(owner: LifecycleOwner, onChanged: (T) -> Unit) {
  asLiveData().observe(owner, { onChanged(it) })
}

fun <T> MutableStateFlow<T>.update(transform: (T) -> T) {
  // Reads value once and assigns the result; MutableStateFlow ignores a result equal to the
  // current value.
  value = transform(value)
}

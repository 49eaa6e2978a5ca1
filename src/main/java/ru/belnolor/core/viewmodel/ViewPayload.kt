package ru.belnolor.core.viewmodel

import ru.belnolor.core.viewmodel.extensions.update

/**
 * View-model state that is not shown to the view; changed only through [updateValue].
 */
class ViewPayload<T>(initialValue: T) {

    var value: T = initialValue

    fun updateValue(transform: T.() -> T) = update(transform)
}

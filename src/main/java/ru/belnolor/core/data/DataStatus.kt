/*
 * Describes loading state as Loading, as Data holding a value, or as Error holding a throwable,
 * each built through the companion factories.
 */
package ru.belnolor.core.data

sealed class DataStatus<T> {

    companion object {
        fun <T> data(data: T): DataStatus<T> = Data(data)

        fun <T> error(error: Throwable): DataStatus<T> = Error<T>(error)

        fun <T> loading(): DataStatus<T> = Loading<T>()
    }

    class Loading<T> : DataStatus<T>()

    data class Data<T>(val data: T): DataStatus<T>()

    data class Error<T>(val error: Throwable): DataStatus<T>()
}

package ru.belnolor.util.data

/**
 * Обертка над данным с возможностью чтения только один раз.
 *
 * Например:
 * ```
 * val unit = field.readOnce {
 *     Log.i("OnceReadableField", it)
 * }
 * if (unit == null) {
 *     Log.e("OnceReadableField", "You can't read the field anymore")
 * }
 * ```
 */
data class OnceReadableField<T>(val value: T?, private var update: Boolean = true) {

    private fun getContent(): T? {
        // The first call clears update, even when value is null. Every later call returns null.
        return if (update) {
            update = false
            value
        } else null
    }

    /**
     * Returns null and skips read when the field was already read or holds null.
     */
    fun readOnce(read: (T) -> Unit) = getContent()?.let { read(it) }
}

/*
 * Peek height options; only Exact carries its own value.
 */
package ru.belnolor.util.android.data

sealed class DialogPeekType {
    object Max : DialogPeekType()
    object Default : DialogPeekType()
    object Wrap : DialogPeekType()
    class Exact(val peek: Int) : DialogPeekType()
}

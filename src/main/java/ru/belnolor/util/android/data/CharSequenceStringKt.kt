/*
 * Extension that wraps any CharSequence in a content-compared CharSequenceString.
 */
@file:JvmName("CharSequenceStringKt")

package ru.belnolor.util.android.data

fun CharSequence.asSequenceString() = CharSequenceString(this)

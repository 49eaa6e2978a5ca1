/*
 * Adds each given item decoration in argument order.
 */
package ru.belnolor.util.android.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addDecorators(
    vararg decorators: RecyclerView.ItemDecoration
) = decorators.forEach(::addItemDecoration)

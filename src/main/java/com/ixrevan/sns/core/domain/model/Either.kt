/*
 * Two-sided result type, with Left for a failure and Right for a success; map changes only the
 * Right side.
 */
package com.ixrevan.sns.core.domain.model

sealed class Either<out L, out R> {

    val isLeft get() = this is Left<L>

    val isRight get() = this is Right<R>

    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

    fun <R> right(b: R): Right<R> = Right(b)
}

// Composition: the result of this function is passed on to f.
fun <A, B, C> ((A) -> B).c(f: (B) -> C): (A) -> C = { f(this(it)) }

/**
 * For Right, fn composed with right turns Right(2) and { it * 3 } into Right(6); Left is rewrapped
 * unchanged.
 */
fun <T, L, R> Either<L, R>.map(fn: (R) -> T): Either<L, T> = when (this) {
    is Either.Left -> Either.Left(a)
    is Either.Right -> fn.c(::right)(b)
}

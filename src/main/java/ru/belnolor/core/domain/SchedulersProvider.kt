package ru.belnolor.core.domain

import io.reactivex.Scheduler as RxScheduler

/**
 * Callers receive schedulers through this interface instead of static factories.
 */
interface SchedulersProvider {

    val computation: RxScheduler
    val io: RxScheduler
    val newThread: RxScheduler
    val trampoline: RxScheduler
    val ui: RxScheduler
}

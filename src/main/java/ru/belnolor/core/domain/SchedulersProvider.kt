/*
 * Names the RxJava schedulers that callers obtain through this interface.
 */
package ru.belnolor.core.domain

import io.reactivex.Scheduler

interface SchedulersProvider {

    val computation: Scheduler
    val io: Scheduler
    val newThread: Scheduler
    val trampoline: Scheduler
    val ui: Scheduler
}

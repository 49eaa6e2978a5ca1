/*
 * Backs each scheduler with the matching static RxJava factory, and backs ui with the Android
 * main-thread scheduler. Each getter calls its factory on every read and stores nothing, so no
 * state is kept here.
 */
package ru.belnolor.core.domain

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulersProviderImpl : SchedulersProvider {
    override val computation: Scheduler
        get() = Schedulers.computation()
    override val io: Scheduler
        get() = Schedulers.io()

    override val newThread: Scheduler
        get() = Schedulers.newThread()

    override val trampoline: Scheduler
        get() = Schedulers.trampoline()

    override val ui: Scheduler
        get() = AndroidSchedulers.mainThread()

}

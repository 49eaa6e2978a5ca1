package ru.belnolor.core.domain

import reactive.RxScheduler
import rxandroid.MainScheduler
import schedulers.RxSchedulers

/**
 * Each getter calls the factory on every access; ui is the Android main thread.
 */
class SchedulersProviderImpl : SchedulersProvider {
    override val computation: RxScheduler
        get() = RxSchedulers.computation()
    override val io: RxScheduler
        get() = RxSchedulers.io()

    override val newThread: RxScheduler
        get() = RxSchedulers.newThread()

    override val trampoline: RxScheduler
        get() = RxSchedulers.trampoline()

    override val ui: RxScheduler
        get() = MainScheduler.mainThread()

}

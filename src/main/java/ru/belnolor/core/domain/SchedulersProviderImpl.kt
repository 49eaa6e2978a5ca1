package ru.belnolor.core.domain

import io.reactivex.Scheduler as RxScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as RxSchedulers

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

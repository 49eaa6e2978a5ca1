/*
 * Serves each SchedulersProvider role from IoScheduler, and ui from MainScheduler's main thread.
 * Getters look the scheduler up again on each access, and the internal constructor keeps creation
 * within this module.
 */
package carsharing.anytime.presentation.delivered

import rxschedulers.IoScheduler
import ru.belnolor.core.domain.SchedulersProvider
import rx.Scheduler
import rxandroid.MainScheduler

class SchedulersProviderImpl2 internal constructor() : SchedulersProvider {
    override val computation: Scheduler
        get() = IoScheduler.computation()

    override val io: Scheduler
        get() = IoScheduler.io()

    override val newThread: Scheduler
        get() = IoScheduler.newThread()

    override val trampoline: Scheduler
        get() = IoScheduler.trampoline()

    override val ui: Scheduler
        get() = MainScheduler.mainThread()
}

package ru.belnolor.core.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import ru.belnolor.core.coroutine.CoroutineRunner

abstract class BaseViewModel(open val savedStateHandle: SavedStateHandle? = null) :
    ViewModel(), LifecycleObserver {

  /**
   * Commands wait here while the view is paused and run in order once it resumes. The concurrent
   * queue lets callers add commands from any thread.
   */
  private val commandsQueue: Queue<() -> Unit> = ConcurrentLinkedQueue()

  val runner = CoroutineRunner()

  private val mainHandler = Handler(Looper.getMainLooper())

  private var isResumed = false

  @CallSuper
  @Synchronized
  private fun executeCommands() {
    // While paused, the queue is left as is, so queued commands wait for the next resume.
    if (isResumed) {
      var command: (() -> Unit)?
      do {
        // poll returns null on an empty queue, which ends the loop. Commands added by a running
        // command are drained in the same pass.
        command = commandsQueue.poll()
        command?.invoke()
      } while (command != null)
    }
  }

  @CallSuper
  fun executeCommand(command: () -> Unit) {
    if (isResumed && Looper.myLooper() == Looper.getMainLooper()) {
      commandsQueue.offer(command)
      executeCommands()
    } else {
      // The command is stored and a drain is posted to the main thread. While paused, it runs on
      // the next onViewResumed.
      commandsQueue.add(command)
      mainHandler.post { executeCommands() }
    }
  }

  @CallSuper
  override fun onCleared() {
    super.onCleared()
    runner.destroy()
  }

  /** Called each time fragment view resumed */
  @CallSuper
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  open fun onViewResumed() {
    // The flag is set before draining, so commands issued by a queued command run at once instead
    // of waiting.
    isResumed = true
    executeCommands()
  }

  /** Called each time fragment view paused */
  @CallSuper
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  open fun onViewPaused() {
    isResumed = false
    onSavedInstanceState()
  }

  /** Called on saving view state */
  open fun onSavedInstanceState() = Unit

  /** Called each time fragment view destroyed */
  @CallSuper
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  open fun onViewDestroyed() = Unit

  /** Called on once-time initial data loading*/
  open fun onInitDataLoading() = Unit
}

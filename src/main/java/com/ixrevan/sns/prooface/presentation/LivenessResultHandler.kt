/*
 * Turns each face-tracking event into view model updates. Every event type except Ignored posts a
 * state, and Aligned events also emit throttled OK segments and a progress ratio. The handler
 * keeps no state of its own: the counters, deadlines, timer and collecting flag all live on the
 * view model. Segments are emitted from coroutines launched in viewModelScope, so invoke itself
 * never suspends.
 */
package com.ixrevan.sns.prooface.presentation

import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.domain.StatusBarHelper
import kotlinx.coroutines.launch
import sc.TimeoutTask
import java.util.Timer
import java.util.concurrent.TimeUnit

class LivenessResultHandler(
    private val viewModel: SNSLiveness3dFaceViewModel
) : (StatusBarHelper.Event) -> Unit {
    override fun invoke(result: StatusBarHelper.Event) {
        // The not-aligned check below runs before dispatch, so any event kind, NoFace and Error
        // included, can trigger a NOT_ALIGNED segment.
        val face = result.face
        // Before any aligned segment, report a not-aligned segment at most once every 8 seconds
        if (viewModel.alignedCount <= 0 && viewModel.requiredCount != 0) {
            if (System.currentTimeMillis() - viewModel.notAlignedDeadline >= 0L) {
                val position = StatusBarHelper.Position(face.yaw, face.pitch)
                viewModel.viewModelScope.launch {
                    enqueueSegment(viewModel, face, position, "NOT_ALIGNED")
                }
                viewModel.notAlignedDeadline = System.currentTimeMillis() + 8000
            }
        }
        when (result) {
            is StatusBarHelper.Event.Aligned -> {
                // postValue rather than setValue lets this run off the main thread.
                viewModel.stateLiveData.postValue(SNSLiveness3dFaceViewModel.State.Aligned(result.score))
                // While not collecting, the segment deadline keeps moving 200 ms ahead, so the
                // first OK segment comes at least 200 ms after collecting turns on.
                if (!viewModel.collecting) {
                    viewModel.nextSegmentAt = System.currentTimeMillis() + 200
                    return
                }
                // This is checked before the count is raised, so the timer starts on the aligned
                // event after the one that fills the quota. For example, with requiredCount 3, the
                // event that makes the third OK segment sets the count to 3, and the next aligned
                // event schedules the timer. A non-null progressTimer keeps this to one timer.
                if (viewModel.alignedCount == viewModel.requiredCount && viewModel.alignedCount > 0 && viewModel.progressTimer == null) {
                    val timer = Timer()
                    timer.schedule(TimeoutTask(viewModel), TimeUnit.SECONDS.toMillis(2L))
                    viewModel.progressTimer = timer
                }
                if (viewModel.alignedCount < viewModel.requiredCount) {
                    // Limits OK segments to one per 200 ms, and events in between only update the
                    // state.
                    if (System.currentTimeMillis() - viewModel.nextSegmentAt >= 0L) {
                        viewModel.alignedCount++
                        viewModel.viewModelScope.launch {
                            enqueueSegment(viewModel, result.face, result.position, "OK")
                        }
                        viewModel.nextSegmentAt = System.currentTimeMillis() + 200
                        // With requiredCount 4, the second OK segment posts 2/4 = 0.5.
                        viewModel.progressLiveData.postValue(SNSLiveness3dFaceViewModel.Progress.Ratio(viewModel.alignedCount.toFloat() / viewModel.requiredCount))
                    }
                }
            }
            is StatusBarHelper.Event.Ignored -> {
            }
            is StatusBarHelper.Event.NoFace -> {
                viewModel.stateLiveData.postValue(SNSLiveness3dFaceViewModel.State.NoFace)
            }
            is StatusBarHelper.Event.Lost -> {
                viewModel.stateLiveData.postValue(SNSLiveness3dFaceViewModel.State.Lost)
            }
            is StatusBarHelper.Event.Error -> {
                viewModel.stateLiveData.postValue(SNSLiveness3dFaceViewModel.State.Error(result.reason))
            }
        }
    }
}

/*
 * Runs calibration in two stages. Each stage posts a progress step and, after 250 ms, sets
 * calibrationActive. It then polls every 100 ms until other code clears the flag. After the middle
 * stage it posts Finished and clears calibrating.
 */
package com.ixrevan.sns.prooface.presentation

import kotlinx.coroutines.delay

internal suspend fun startCalibration(
    viewModel: SNSLiveness3dFaceViewModel,
    startValue: Float,
    middleValue: Float,
    endValue: Float
) {
    viewModel.progressLiveData.postValue(SNSLiveness3dFaceViewModel.Progress.Step(startValue))
    delay(250L)
    viewModel.calibrationActive = true
    // Wait until the view model clears the flag
    while (viewModel.calibrationActive) {
        delay(100L)
    }
    viewModel.progressLiveData.postValue(SNSLiveness3dFaceViewModel.Progress.Step(middleValue))
    delay(250L)
    viewModel.calibrationActive = true
    while (viewModel.calibrationActive) {
        delay(100L)
    }
    viewModel.progressLiveData.postValue(SNSLiveness3dFaceViewModel.Progress.Finished(endValue))
    delay(250L)
    // This is posted only after both waits end; if the flag is never cleared, polling continues
    // until the coroutine is cancelled.
    viewModel.calibrating.postValue(false)
}

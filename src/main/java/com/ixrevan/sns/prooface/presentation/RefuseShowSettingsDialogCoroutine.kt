/*
 * Only resets the view model's face tracker and does nothing else.
 */
package com.ixrevan.sns.prooface.presentation

internal fun refuseShowSettingsDialog(viewModel: SNSLiveness3dFaceViewModel) {
    viewModel.faceTracker.reset()
}

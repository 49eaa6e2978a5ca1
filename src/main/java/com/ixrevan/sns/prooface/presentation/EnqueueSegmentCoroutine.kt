/*
 * Emits the face, its position and a status label as one triple to the view model's segments,
 * suspending while the emit does.
 */
package com.ixrevan.sns.prooface.presentation

import com.ixrevan.sns.core.domain.StatusBarHelper

internal suspend fun enqueueSegment(viewModel: SNSLiveness3dFaceViewModel, face: StatusBarHelper.Face, position: StatusBarHelper.Position, status: String) {
    viewModel.segments.emit(Triple(face, position, status))
}

/*
 * Adapts LivenessApi to the LivenessRepo contract. Results are sent as a DTO under their session
 * id, and status checks are mapped onto the LivenessStatus variants.
 */
package app.repository

import carsharing.anytime.datasource.LivenessApi
import carsharing.anytime.datasource.request.LivenessRequestDto
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.LivenessStatusResponseDto
import ru.belnolor.kyc.data.LivenessRequest
import ru.belnolor.kyc.data.LivenessStatus
import ru.belnolor.kyc.domain.repo.LivenessRepo
import io.reactivex.Single

class LivenessRepositoryImpl(private val api: LivenessApi) : LivenessRepo {

	override fun sendLivenessResult(request: LivenessRequest) = api.performLivenessAction(
		request.sessionId,
		LivenessRequestDto(request.actionId, request.status, request.reason)
	)

	override fun checkLivenessStatus(sessionId: String): Single<LivenessStatus> =
		api.checkLivenessStatus(sessionId).map(::toLivenessStatus)

	private fun toLivenessStatus(response: BaseResponse<LivenessStatusResponseDto>): LivenessStatus =
		when {
			// Failure is checked first, so a response flagged both failed and waiting becomes
			// Error. A response with neither flag becomes Ok.
			response.data.isFailure -> LivenessStatus.Error(null, null, false)
			response.data.isWaiting -> LivenessStatus.Waiting
			else -> LivenessStatus.Ok
		}
}

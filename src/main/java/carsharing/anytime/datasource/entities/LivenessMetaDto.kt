/*
 * Liveness session metadata; every field is nullable, so any may be absent.
 */
package carsharing.anytime.datasource.entities

data class LivenessMetaDto(
    val sessionId: String?,
    val pollingInterval: Int?,
    val status: String?,
    val token: String?,
    val apiUrl: String?,
    val flowName: String?,
    val isTestEnvironment: Boolean?,
)

package app.liveness

/**
 * The startLivenessSession section of a LivenessResponse; nothing reads its contents.
 */
class StartLivenessSession

// Stand-in for the identity-verification SDK's completion result (its core module is not in the
// tree): how the SDK ended, given to the app's handler when the SDK closes.
package result

sealed class CompletionResult {
    object Success : CompletionResult()
    data class Failure(val exception: Throwable?) : CompletionResult()
}

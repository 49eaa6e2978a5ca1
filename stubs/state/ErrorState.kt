// Stand-in for the identity-verification SDK's error state (its core module is not in the tree):
// why a screen leaves the flow, told to the host's FlowCallback.onBack.
package state

sealed class ErrorState {
    class Back : ErrorState()
    data class Network(val exception: Throwable?) : ErrorState()
}

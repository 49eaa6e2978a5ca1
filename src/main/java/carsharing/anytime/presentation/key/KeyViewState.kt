/*
 * States CarControlViewModel posts for each command's loading, success and failure.
 */
package carsharing.anytime.presentation.key

enum class KeyViewState {

    LoadingToOpen,
    LoadingToClose,
    FinishOpen,
    FinishClose,
    ProgressBarShow,
    ProgressBarHide,
    ErrorOpen,
    ErrorClose
}

/*
 * Lists the loading states that the view models publish to screens.
 */
package carsharing.anytime.presentation.entities

enum class ViewState {
    NormalState, FinishState, LoadingState
}

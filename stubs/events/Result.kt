// Stand-in for the identity-verification SDK's result wrapper (its core module is not in the tree):
// the outcome of a view model's load, posted for the screen.
package events

sealed class Result<out T> {
    data class Success<T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}

/*
 * Contract for a view that a camera flow can close or show an error message on.
 */
package carsharing.anytime.presentation.camera

interface CameraView2 {
    fun close()

    fun showError(message: String)
}

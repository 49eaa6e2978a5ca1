/*
 * Callback contract for a camera screen: reports a taken photo's file path, or cancellation.
 */
package carsharing.anytime.presentation.camera

interface CameraScreen {
    fun onPhotoTaken(photoPath: String)
    fun onCancel()
}

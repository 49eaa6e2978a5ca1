/*
 * Hosts the photo capture flow and hands the chosen picture's path back to whoever started it.
 * Callers build the launch Intent through IntentFactory, and onCreate puts TakePictureFragment at
 * the root of the container. When a shot is saved, showError stacks PhotoDoneFragment above it.
 * Retake pops that preview through onCancel, while confirm reaches onPhotoTaken, which returns
 * RESULT_OK with image_path.
 */
package carsharing.anytime.presentation.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R

class CameraActivity : AppCompatActivity(),
    CameraView2,
    CameraScreen {

    private fun addCameraFragment() {
        // replace without addToBackStack makes the camera fragment the base screen. Missing extras
        // become empty arrays, an empty id and the back lens.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainer,
                TakePictureFragment.newInstance(
                    intent.getStringArrayExtra("mask_types") ?: arrayOf(),
                    intent.getStringArrayExtra("mask_titles") ?: arrayOf(),
                    intent.getStringExtra("user_id") ?: "",
                    intent.getBooleanExtra("is_front_camera", false)
                )
            )
            .commit()
    }

    override fun onCancel() {
        supportFragmentManager.popBackStack()
    }

    override fun close() {
        // No setResult is called here, so the caller receives Android's default RESULT_CANCELED.
        finish()
    }

    override fun showError(path: String) {
        // add plus addToBackStack keeps TakePictureFragment in the container beneath the preview,
        // so onCancel's popBackStack removes only the preview and the camera fragment is shown
        // again without being rebuilt.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragmentContainer, PhotoDoneFragment.newInstance(path))
            .addToBackStack(null)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)
        // After recreation the FragmentManager restores the fragments it held, so adding only into
        // an empty container avoids stacking a second camera fragment.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            addCameraFragment()
        }
    }

    override fun onPhotoTaken(path: String) {
        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("image_path", path)
            })
        finish()
    }

    companion object IntentFactory {
        /**
         * Launches the front lens with the single passport_selfie_frame mask, so the mask tabs end
         * up hidden.
         */
        fun createSelfieIntent(context: Context, userId: String = ""): Intent {
            return Intent(context, CameraActivity::class.java).apply {
                putExtra("mask_types", arrayOf("passport_selfie_frame"))
                putExtra(
                    "mask_titles",
                    arrayOf(context.getString(R.string.take_selfie))
                )
                putExtra("user_id", userId)
                putExtra("is_front_camera", true)
            }
        }

        fun createIntent(
            context: Context,
            maskTypes: Array<String>,
            maskTitles: Array<String>,
            userId: String,
            isFrontCamera: Boolean
        ): Intent {
            return Intent(context, CameraActivity::class.java).apply {
                putExtra("mask_types", maskTypes)
                putExtra("mask_titles", maskTitles)
                putExtra("user_id", userId)
                putExtra("is_front_camera", isFrontCamera)
            }
        }
    }
}

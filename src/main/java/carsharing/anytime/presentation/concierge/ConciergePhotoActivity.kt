/*
 * Lets the user take one photo with the front or back camera through Fotoapparat, add a text
 * comment, and return the saved file path and comment as the activity result. onCreate reads the
 * "camera_front" extra, then either starts the camera at once or asks for CAMERA permission, and
 * the permission callback starts it when granted. Taking a photo saves it to app-specific external
 * storage, stops the camera and swaps the capture layout for the confirm layout. The lens and
 * flash flags live in fields that the button handlers flip and push to the running camera through
 * cameraConfig.
 */
package carsharing.anytime.presentation.concierge

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.analytics.AnalyticEvents

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.fileLogger
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.view.CameraView

import java.io.File
import java.util.Random

import org.koin.android.ext.android.inject

import ru.belnolor.analytics.Analytics

class ConciergePhotoActivity : AppCompatActivity() {
    /**
     * Set only when a picture is taken and null until then; onDestroy reads it to decide whether
     * it still has to stop the camera.
     */
    private var photoFile: File? = null
    /**
     * Starts from the "camera_front" extra, is flipped by switchCamera, and is read by
     * renderCamera to pick the lens.
     */
    private var frontCamera: Boolean = false
    private var flashOn: Boolean = false
    /**
     * Null until renderCamera runs, which only happens once CAMERA permission is held, so the
     * handlers use safe calls.
     */
    private var camera: Fotoapparat? = null
    /**
     * Carries the flash mode; toggleFlash replaces it with a copy, and switchCamera passes it
     * along so the flash setting follows a lens change.
     */
    private var cameraConfig = CameraConfiguration()
    private val analytics: AnalyticEvents by inject()
    private val sdkAnalytics: Analytics by inject()
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestCameraPermission.
     */
    private val permissionRequestCode = 200

    /**
     * Evaluated on every read, so it reflects a grant or revocation since the last check.
     */
    private val hasCameraPermission: Boolean
        get() = ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consierge_camera)
        // Defaults to the back camera when the caller passes no extra.
        frontCamera = intent.getBooleanExtra("camera_front", false)
        initCamera()
        setupClickListeners()
    }

    /**
     * Returns the current instance, which is null before the camera has been built.
     */
    fun getCamera(): Fotoapparat? {
        return camera
    }

    private fun initCamera() {
        // Without permission the camera is built later, from onRequestPermissionsResult, rather
        // than here.
        if (hasCameraPermission) {
            renderCamera()
        } else {
            requestCameraPermission()
        }
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(ResourceIds.captureButton).setOnClickListener { showPreLayout() }
        findViewById<ImageView>(ResourceIds.flashButton).setOnClickListener { toggleFlash() }
        findViewById<ImageView>(ResourceIds.confirmButton).setOnClickListener { finishWithResult() }
        // Goes straight to the superclass back handling without calling setResult, so the caller
        // receives the default cancelled result.
        findViewById<TextView>(ResourceIds.backButton).setOnClickListener { super.onBackPressed() }
        // Done and confirm share one result path.
        findViewById<TextView>(ResourceIds.doneButton).setOnClickListener { finishWithResult() }
        findViewById<ImageView>(ResourceIds.switchCameraButton).setOnClickListener { switchCamera() }
    }

    private fun renderCamera() {
        // Log output goes both to logcat and to a file logger bound to this context.
        camera = Fotoapparat(
            context = this,
            view = findViewById<CameraView>(ResourceIds.cameraView),
            scaleType = ScaleType.CenterCrop,
            lensPosition = if (frontCamera) front() else back(),
            cameraConfiguration = cameraConfig,
            logger = loggers(
                logcat(),
                fileLogger(
                    this
                )
            ),
            cameraErrorCallback = {

            }
        )

        // Started right after construction, so the preview appears as soon as permission is
        // present.
        camera!!.start()
        // With the front lens the flash control is hidden and the switch control shown; with the
        // back lens both keep their layout visibility.
        if (frontCamera) {
            findViewById<ImageView>(ResourceIds.flashButton).visibility = View.GONE
            findViewById<ImageView>(ResourceIds.switchCameraButton).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Once a photo is taken, the camera is stopped after its save completes.
        if (photoFile == null) {
            camera?.stop()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {

        // Answers that carry any other request code are ignored.
        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, is handled as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(applicationContext, "Permission Granted", Toast.LENGTH_SHORT).show()
                renderCamera()
            } else {
                Toast.makeText(applicationContext, "Permission Denied", Toast.LENGTH_SHORT).show()
                // The denial is reported to analytics before any re-prompt.
                sdkAnalytics.send(analytics.cameraAccessDeniedEvent())
                // The explanation dialog appears only on API 23 and newer and only while the
                // permission is still missing; its OK button asks again, so the flow can repeat
                // until the user grants it or cancels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        showMessageDialog("You need to allow access permissions") { dialog, which ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestCameraPermission()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.CAMERA),
            permissionRequestCode
        )
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        // The caller receives the path under "image_path" and the comment text, possibly empty,
        // under "comment".
        val imagePath: String = photoFile!!.absolutePath
        resultIntent.putExtra(
            "image_path",
            imagePath
        )
        resultIntent.putExtra("comment", findViewById<EditText>(ResourceIds.commentInput).text.toString())
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Cancel has no listener and only dismisses the dialog.
     */
    private fun showMessageDialog(message: String, okListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    private fun showPreLayout() {
        // Returns without doing anything when the camera was never built.
        val photoResult = camera?.takePicture() ?: return
        // The file goes under the app-specific external "photos" directory, and its name carries a
        // random number taken modulo 10000.
        photoFile = File(getExternalFilesDir("photos"), "photo${Random().nextInt() % 10000}.jpg")
        // Stop the camera once the photo has been saved
        photoResult.saveToFile(photoFile!!).whenDone {
            camera!!.stop()
            // The confirm layout is shown only after the save has finished.
            findViewById<View>(ResourceIds.confirmLayout).visibility = View.VISIBLE
            // Swapping the two layouts moves the screen from capturing to confirming.
            findViewById<View>(ResourceIds.captureLayout).visibility = View.GONE
        }
    }

    private fun switchCamera() {
        // The flag flips even when no camera exists yet, so a later renderCamera opens the newly
        // chosen lens.
        frontCamera = !frontCamera
        camera?.switchTo(
            if (frontCamera) front() else back(),
            cameraConfig
        )
    }

    private fun toggleFlash() {
        // For example, from off, one tap sets flashOn to true and copies cameraConfig with torch
        // mode; a second tap copies it back to off.
        flashOn = !flashOn
        cameraConfig =
            cameraConfig.copy(
                if (flashOn) torch() else off()
            )
        // Before the camera exists only the stored configuration changes, and renderCamera picks
        // it up when it builds the camera.
        camera?.updateConfiguration(cameraConfig)
    }
}

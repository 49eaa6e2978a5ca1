/*
 * Runs a live camera preview under a mask overlay, takes a picture and hands the saved file to the
 * host activity. Arguments from newInstance supply the mask types, their titles and the starting
 * lens. onViewCreated draws the first mask and wires the buttons, and each onStart checks the
 * camera permission before building a new Fotoapparat. onStop stops that camera. A capture is
 * written to the app's external photos directory, and then CameraView2.showError gets the file
 * path on the main thread. switchCamera, toggleFlash and startCamera share frontCamera and
 * cameraConfiguration, so lens and flash choices carry over to the next start.
 */
package carsharing.anytime.presentation.camera

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.analytics.AnalyticEvents
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.fileLogger
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import io.fotoapparat.view.CameraView
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Random
import org.koin.android.ext.android.inject
import ru.belnolor.analytics.Analytics

class TakePictureFragment : Fragment() {
    private val analyticsEvents: AnalyticEvents by inject()
    private val analytics: Analytics by inject()
    /**
     * Chooses the lens on every start. switchCamera flips it.
     */
    private var frontCamera: Boolean = false
    /**
     * Stays null until permission is granted and startCamera runs. The taking, switching and flash
     * actions do nothing or close the screen while it is null.
     */
    private var fotoapparat: Fotoapparat? = null
    private var maskTypes: Array<String>? = null
    private var maskTitles: Array<String>? = null
    /**
     * Holds the latest save subscription, so a new save or onDestroy can dispose of it.
     */
    private var saveDisposable: Disposable? = null
    /**
     * Replaced rather than mutated by toggleFlash, so later starts and lens switches reuse the
     * current flash mode.
     */
    private var cameraConfiguration = CameraConfiguration()
    private var flashOn = false
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private val cameraPermissionRequestCode = 200

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_camera, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        fotoapparat?.stop()
        saveDisposable?.dispose()
    }

    /**
     * An interrupted request arrives with an empty grantResults and is handled like a denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show()
                startCamera()
            } else {
                Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
                analytics.send(analyticsEvents.cameraAccessDeniedEvent())
                // On a denial, if the permission is still missing, a dialog offers to ask again.
                // Its OK button calls requestCameraPermission, and Cancel just dismisses it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        showPermissionDialog("You need to allow access permissions",
                            DialogInterface.OnClickListener { _, _ ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestCameraPermission()
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Runs after onViewCreated, so startCamera can rely on the view existing. A new Fotoapparat is
     * created on every start.
     */
    override fun onStart() {
        super.onStart()
        checkPermissionAndStart()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat?.stop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Mask types must be set before showMask and updateMaskSwitch read them. These calls
        // expect at least one mask type, because index 0 is taken unconditionally.
        val args = this.arguments
        args?.let {
            setMaskTypes(it.getStringArray("mask_types"))
            setMaskTitles(it.getStringArray("mask_titles"))
            frontCamera = it.getBoolean("is_front_camera", false)
            it.getString("user_id")
        }
        showMask(maskTypes!![0])
        updateMaskSwitch()
        bindClickListeners()
    }

    /**
     * Camera errors appear as long toasts, and logs go to both logcat and a file logger.
     */
    private fun startCamera() {
        fotoapparat = Fotoapparat(
            context = context!!,
            view = view!!.findViewById<CameraView>(ResourceIds.cameraView),
            lensPosition = if (frontCamera) front() else back(),
            scaleType = ScaleType.CenterCrop,
            cameraConfiguration = cameraConfiguration,
            cameraErrorCallback = {
                Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show()
            },
            logger = loggers(
                logcat(),
                fileLogger(context!!)
            )
        )
        fotoapparat!!.start()
        // With the front lens, the flash button is hidden and the switch button shown. With the
        // back lens, both keep their layout visibility.
        if (frontCamera) {
            view!!.findViewById<ImageView>(ResourceIds.flashButton)
                .visibility = View.GONE
            view!!.findViewById<ImageView>(ResourceIds.switchCameraButton)
                .visibility = View.VISIBLE
        }
    }

    private fun requestCameraPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
    }

    /**
     * When no camera exists, the safe call yields null and the elvis branch closes the activity.
     * Otherwise the name gets a random suffix below 10000 in magnitude that can be negative: a
     * draw of -123456 gives "photo-3456.png".
     */
    private fun takePicture() {
        fotoapparat?.takePicture()?.let { photoResult ->
            val file = File(
                context!!
                    .getExternalFilesDir("photos"),
                "photo" + Random().nextInt() % 10000 + ".png"
            )
            // whenAvailable fires once the file is written. The result is then observed on the
            // main thread, where showError opens the preview for that path.
            photoResult.saveToFile(file).whenAvailable {
                // Dropping the previous subscription means only the most recent save can open a
                // preview.
                saveDisposable?.dispose()
                saveDisposable = io.reactivex.Observable.just(it)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        (activity as? CameraView2)
                            ?.showError(file.absolutePath)
                    }
            }
        } ?: (activity as? CameraView2)?.close()
    }

    /**
     * Either starts the camera at once or defers it to onRequestPermissionsResult.
     */
    fun checkPermissionAndStart() {
        if (hasCameraPermission()) {
            startCamera()
        } else {
            requestCameraPermission()
        }
    }

    private fun hasCameraPermission(): Boolean {
        return androidx.core.content.ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun bindClickListeners() {
        view!!.findViewById<ImageView>(ResourceIds.takePictureButton).setOnClickListener {
            takePicture()
        }
        view!!.findViewById<TextView>(ResourceIds.firstMaskTab).setOnClickListener {
            selectMask(true)
        }
        view!!.findViewById<TextView>(ResourceIds.secondMaskTab).setOnClickListener {
            selectMask(false)
        }
        view!!.findViewById<ImageView>(ResourceIds.flashButton).setOnClickListener {
            toggleFlash()
        }
        view!!.findViewById<TextView>(ResourceIds.closeButton).setOnClickListener {
            (activity as? CameraView2)?.close()
        }

        view!!.findViewById<ImageView>(ResourceIds.switchCameraButton).setOnClickListener {
            switchCamera()
        }
    }

    /**
     * With two or more types, the tabs show the first two titles and the first one is selected, so
     * maskTitles needs at least two entries. Any further masks cannot be reached. With a single
     * type, as createSelfieIntent passes, both tabs are hidden.
     */
    fun updateMaskSwitch() {
        if (maskTypes!!.size > 1) {
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab).text = maskTitles!![0]
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab).text = maskTitles!![1]
            selectMask(true)
        } else {
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab).visibility = View.GONE
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab).visibility = View.GONE
        }
    }

    fun setMaskTitles(titles: Array<String>?) {
        maskTitles = titles
    }

    fun setMaskTypes(types: Array<String>?) {
        maskTypes = types
    }

    /**
     * Only acts once a camera exists. The current configuration is passed along, so the flash mode
     * survives the switch. Button visibility is not changed here.
     */
    fun switchCamera() {
        fotoapparat?.let { camera ->
            frontCamera = frontCamera.not()
            camera.switchTo(
                if (frontCamera) front() else back(),
                cameraConfiguration
            )
        }
    }

    /**
     * The flash mode alternates between torch and off, and the running camera is updated in place.
     */
    fun toggleFlash() {
        fotoapparat?.let { camera ->
            flashOn = flashOn.not()
            cameraConfiguration = cameraConfiguration.copy(
                if (flashOn) torch() else off()
            )
            camera.updateConfiguration(cameraConfiguration)
        }
    }


    /**
     * Gives the selected tab the "_active" background and the other text colour, then draws mask 0
     * or mask 1.
     */
    fun selectMask(selectFirst: Boolean) {

        if (selectFirst) {
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab)
                .setBackgroundResource(R.drawable.camera_mask_switch_left_active)
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab)
                .setBackgroundResource(R.drawable.camera_mask_switch_right)
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab)
                .setTextColor(Color.parseColor("#80ffffff"))
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab)
                .setTextColor(Color.parseColor("#000000"))
            showMask(maskTypes!![0])
        } else {
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab)
                .setBackgroundResource(R.drawable.camera_mask_switch_left)
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab)
                .setBackgroundResource(R.drawable.camera_mask_switch_right_active)
            view!!.findViewById<TextView>(ResourceIds.firstMaskTab)
                .setTextColor(Color.parseColor("#80ffffff"))
            view!!.findViewById<TextView>(ResourceIds.secondMaskTab)
                .setTextColor(Color.parseColor("#000000"))
            showMask(maskTypes!![1])
        }

    }

    private fun showMask(type: String) {

        // Only the two selfie frames set CENTER_INSIDE and horizontal padding from their own
        // dimens. Other types leave the scale type and padding as they are.
        if (arrayOf("passport_selfie_frame", "selfie_frame").contains(type)) {
            view!!.findViewById<ImageView>(ResourceIds.maskImage).scaleType =
                ImageView.ScaleType.CENTER_INSIDE
        }

        if (type == "passport_selfie_frame") {
            val padding =
                resources.getDimension(R.dimen.padding_passport_selfie).toInt()
            view!!.findViewById<ImageView>(ResourceIds.maskImage)
                .setPadding(padding, 0, padding, 0)
        } else if (type == "selfie_frame") {
            val padding = resources
                .getDimension(R.dimen.padding_selfie).toInt()
            view!!.findViewById<ImageView>(ResourceIds.maskImage)
                .setPadding(padding, 0, padding, 0)
        }

        // Resolves a drawable whose resource name equals the mask type. getIdentifier returns 0
        // when no such drawable exists.
        val mask = resources.getIdentifier(type, "drawable", context!!.packageName)

        // The disk cache and the fade are turned off, so switching masks redraws immediately from
        // the resource.
        com.bumptech.glide
            .Glide
            .with(requireActivity())
            .asDrawable()
            .load(mask)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate()
            .into(view!!.findViewById<ImageView>(ResourceIds.maskImage))
    }

    /**
     * OK runs the supplied listener, while Cancel only closes the dialog.
     */
    private fun showPermissionDialog(
        message: String,
        listener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("OK", listener)
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    companion object FragmentFactory {
        /**
         * The keys written here are the ones onViewCreated reads back.
         */
        fun newInstance(
            maskTypes: Array<String>,
            maskTitles: Array<String>,
            userId: String,
            isFrontCamera: Boolean
        ): Fragment {
            val fragment = TakePictureFragment()
            val args = Bundle()
            args.apply {
                putStringArray("mask_types", maskTypes)
                putStringArray("mask_titles", maskTitles)
                putString("user_id", userId)
                putBoolean("is_front_camera", isFrontCamera)
            }
            fragment.arguments = args
            return fragment
        }
    }

}

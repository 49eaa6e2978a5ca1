/*
 * Shows a just-saved photo and lets the user keep it or retake it. CameraActivity builds it
 * through newInstance with the file path, and both buttons report back to the host activity
 * through CameraScreen.
 */
package carsharing.anytime.presentation.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds

class PhotoDoneFragment : Fragment() {

    companion object PhotoDoneFactory {
        fun newInstance(photoPath: String): Fragment {
            val fragment = PhotoDoneFragment()
            val args = Bundle()
            args.apply {
                putString("photo_path", photoPath)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.view_photo_done, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide loads the file named by the photo_path argument into photoImage. The request is
        // tied to the host activity. this.view is the same view that was passed in here.
        com.bumptech.glide
            .Glide
            .with(requireActivity())
            .asDrawable()
            .load(arguments?.getString("photo_path"))
            .into(this.view!!.findViewById<ImageView>(ResourceIds.photoImage))

        // On retake the host pops this preview off the back stack.
        this.view!!.findViewById<TextView>(ResourceIds.retakeButton).setOnClickListener {
            (context as? CameraScreen)?.onCancel()
        }
        this.view!!.findViewById<TextView>(ResourceIds.confirmButton).setOnClickListener {
            // The path is passed on only when the argument exists and the host implements
            // CameraScreen. Otherwise the tap does nothing.
            arguments?.getString("photo_path")?.let { (context as? CameraScreen)?.onPhotoTaken(it) }
        }

    }
}

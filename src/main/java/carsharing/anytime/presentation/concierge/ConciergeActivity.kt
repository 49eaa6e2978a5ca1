/*
 * Shows and submits the photos of the car's condition for the current order. onCreate puts the
 * order from the intent into the view model before anything reads it. It then fills the photo list
 * from saved state or from the order's attachments. PhotoAdapter gets that same list object, so
 * adding or removing a photo only needs notifyDataSetChanged. Taking a photo opens
 * ConciergePhotoActivity, its image path goes to uploadPhoto, and new attachments come back
 * through the attachmentLiveData observer. Submitting sends the whole list and closes the screen
 * in the callback.
 */
package carsharing.anytime.presentation.concierge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.base.ItemClickListener
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.request.AttachmentsRequest
import carsharing.anytime.presentation.concierge.photos.PhotoAdapter
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import app.liveness2.ProfileViewModel

class ConciergeActivity : BaseActivity(), ItemClickListener {

    private val profileViewModel: ProfileViewModel by viewModel()

    /**
     * Replaced once in onCreate before the adapter is built. After that the adapter shares this
     * exact object, so it must be changed in place and never reassigned.
     */
    private var attachments = mutableListOf<Attachment>()
    private lateinit var photosAdapter: PhotoAdapter

    /**
     * Switches the description to the "_2" text, enables submit and shows the list. If the view
     * model has no current order, the text is left unchanged, but the photo is still added and
     * shown.
     */
    private fun addAttachment(attachment: Attachment) {
        val currentOrder = profileViewModel.currentOrderLiveData.value
        currentOrder?.let {
            findViewById<TextView>(ResourceIds.descriptionText).text =
                if(it.status==STATUS_ANY.DELIVERED || it.isCarAcceptNeeded)
                    getString(R.string.concierge_desc_2)
                else
                    getString(R.string.concierge_desc_in_rent_2)
        }
        setSubmitEnabled(true)
        this.attachments.add(attachment)
        findViewById<ImageView>(ResourceIds.emptyImage).visibility = View.GONE
        findViewById<TextView>(ResourceIds.emptyText).visibility = View.GONE
        findViewById<RecyclerView>(ResourceIds.photosList).visibility = View.VISIBLE
        // The adapter reads the shared list, so the add just above must come first for the new
        // photo to appear.
        photosAdapter.notifyDataSetChanged()
    }

    // A recreated screen gets the last upload again, which its restored list already holds.
    private val attachmentObserver = Observer<Attachment> { attachment -> if (attachment !in attachments) addAttachment(attachment) }

    // Dims the content and shows the progress bar while loading
    private fun applyViewState(state: ViewState?) {
        // NormalState and FinishState both restore full opacity and hide the progress bar. A null
        // or any other state leaves the views as they are.
        when (state) {
            ViewState.NormalState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1f
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
            }
            ViewState.FinishState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1f
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
            }
            ViewState.LoadingState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 0.3f
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Kept as a field so the same observer instance is registered once in onCreate.
     */
    private val stateObserver = Observer<ViewState> { state ->
        applyViewState(state)
    }

    /**
     * Sets both colours along with isEnabled, so the button looks disabled rather than only
     * ignoring taps.
     */
    private fun setSubmitEnabled(enable: Boolean) {
        findViewById<Button>(ResourceIds.submitButton).isEnabled = enable
        if(enable) {
            findViewById<Button>(ResourceIds.submitButton).setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            findViewById<Button>(ResourceIds.submitButton).setTextColor(ContextCompat.getColor(this, R.color.white))
        }
        else {
            findViewById<Button>(ResourceIds.submitButton).setBackgroundColor(ContextCompat.getColor(this, R.color.nextButtonDisabled))
            findViewById<Button>(ResourceIds.submitButton).setTextColor(ContextCompat.getColor(this, R.color.nextButtonDisabledText))
        }

    }

    private fun openCamera() {
        val openCamera = Intent(this, ConciergePhotoActivity::class.java)
        // Passes false under "camera_front" to ConciergePhotoActivity.
        openCamera.putExtra("camera_front", false)
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(openCamera, 1)
    }

    private fun removeAttachmentAt(index: Int) {
        attachments.removeAt(index)
        photosAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter's header cell offers the same camera shortcut as the add-photo layout.
     */
    override fun onHeaderClick() {
        openCamera()
    }

    override val statusBarType: TypeStatusBar get() {
        return TypeStatusBar.DARK
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes, and cancelled or failed results, are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val imgPath = data?.getStringExtra("image_path")
                // The comment is stored even when the result has no image path; only the upload
                // depends on the path.
                profileViewModel.attachmentCommentLiveData.value = data?.getStringExtra("comment")
                imgPath?.let {
                    profileViewModel.uploadPhoto(it)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concierge)

        analytics.send(analyticsTracker.deliveredCheckScreen())
        // The extra is cast without a null check, so starting this screen without "extra_data"
        // (see createIntent) throws here.
        profileViewModel.currentOrderLiveData.value = (intent.getSerializableExtra("extra_data") as CurrentOrderData)
        // Both observers are tied to this activity's lifecycle, so they stop when it is destroyed
        // and are registered again by a recreated instance.
        profileViewModel.attachmentLiveData.observe(this, attachmentObserver)
        profileViewModel.stateLiveData.observe(this, stateObserver)
        findViewById<ImageView>(ResourceIds.backButton).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackClicked(it) }
        findViewById<Button>(ResourceIds.submitButton).setOnClickListener { onSubmitClicked(it) }
        findViewById<TextView>(ResourceIds.helpText).setOnClickListener { onHelpClicked(it) }
        findViewById<LinearLayout>(ResourceIds.addPhotoLayout).setOnClickListener { onAddPhotoClicked(it) }
        findViewById<TextView>(ResourceIds.titleText).text = getString(R.string.car_state)
        // This list must be assigned before PhotoAdapter is built below, because the adapter is
        // handed whatever list this field holds at that moment. A recreated screen keeps the
        // photos added before.
        attachments = (savedInstanceState?.getSerializable("attachments") as ArrayList<Attachment>?)
            ?: profileViewModel.currentOrderLiveData.value!!.attachments.toMutableList()

        // The lambda receives the adapter position of the photo to delete.
        photosAdapter = PhotoAdapter(attachments, this) {
            removeAttachmentAt(it)
        }
        findViewById<RecyclerView>(ResourceIds.photosList).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ResourceIds.photosList).adapter = photosAdapter

        // For example, an order that arrives with two attachments opens with the list visible,
        // submit enabled and the "_2" description. An order with none shows the add-photo layout,
        // submit disabled and the "_1" text.
        if(attachments.size>0){
            findViewById<LinearLayout>(ResourceIds.addPhotoLayout).visibility = View.GONE
            findViewById<RecyclerView>(ResourceIds.photosList).visibility = View.VISIBLE
            setSubmitEnabled(true)
            profileViewModel.currentOrderLiveData.value?.let {
                findViewById<TextView>(ResourceIds.descriptionText).text =
                    if(it.status==STATUS_ANY.DELIVERED || it.isCarAcceptNeeded)
                        getString(R.string.concierge_desc_2)
                    else
                        getString(R.string.concierge_desc_in_rent_2)
            }
        } else {
            findViewById<LinearLayout>(ResourceIds.addPhotoLayout).visibility = View.VISIBLE
            findViewById<RecyclerView>(ResourceIds.photosList).visibility = View.GONE
            setSubmitEnabled(false)
            profileViewModel.currentOrderLiveData.value?.let {
                findViewById<TextView>(ResourceIds.descriptionText).text =
                    if(it.status==STATUS_ANY.DELIVERED || it.isCarAcceptNeeded)
                        getString(R.string.concierge_desc_1)
                    else
                        getString(R.string.concierge_desc_in_rent_1)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions with this activity as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies into an ArrayList because putSerializable needs a Serializable value. onCreate
        // reads it back under the same key.
        outState.putSerializable("attachments", ArrayList(attachments))
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onSubmitClicked(view: View) {
        // The screen closes only from the callback passed to uploadAttachment, so it stays open
        // until that callback runs.
        profileViewModel.uploadAttachment(AttachmentsRequest(attachments)){
            finish()
        }

    }

    private fun onHelpClicked(view: View) {
        // listOfNotNull passes an empty list when the view model has no current order, and a
        // one-item list otherwise.
        val helpDialogFragment =
            HelpDialogFragment(this, profileViewModel.userLiveData.value, listOfNotNull(profileViewModel.currentOrderLiveData.value))
        helpDialogFragment.showOn(supportFragmentManager)
    }

    private fun onAddPhotoClicked(view: View) {
        openCamera()
    }

    /**
     * The "extra_data" key must match the one onCreate reads, or the cast there fails.
     */
    companion object IntentFactory {
        fun createIntent(context: Context, currentOrderData: CurrentOrderData): Intent {
            val i = Intent(context, ConciergeActivity::class.java)
            i.putExtra("extra_data", currentOrderData)
            return i
        }
    }

    override fun onItemClick(position: Int) {
        // The position indexes the same list the adapter shows, so it matches the tapped photo.
        holder.showImage(this, attachments[position].url)
    }
}

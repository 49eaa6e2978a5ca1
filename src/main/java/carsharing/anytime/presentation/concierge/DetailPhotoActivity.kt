/*
 * Shows one image at full size. createIntent stores the image path under "extra_data", and
 * onCreate reads it back and loads it into the photo view under a dark status bar. The
 * ItemClickListener callbacks are left empty.
 */
package carsharing.anytime.presentation.concierge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.base.ItemClickListener
import carsharing.anytime.ext.loadImageOriginal
import carsharing.anytime.presentation.entities.TypeStatusBar

class DetailPhotoActivity : BaseActivity(), ItemClickListener {

    private var photoPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail_photo)
        // A missing extra becomes an empty path, which is still handed to the image loader.
        photoPath = intent.getStringExtra("extra_data") ?: ""
        findViewById<ImageView>(ResourceIds.photoView).loadImageOriginal(photoPath)
    }

    override val statusBarType: TypeStatusBar get() = TypeStatusBar.DARK
    override fun onItemClick(position: Int) {}
    override fun onHeaderClick() {}

    companion object {

        fun createIntent(context: Context, photo: String): Intent {
            val intent =  Intent(context, DetailPhotoActivity::class.java)
            intent.putExtra("extra_data", photo)
            return intent
        }
    }
}

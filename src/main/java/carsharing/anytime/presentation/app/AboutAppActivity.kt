/*
 * Shows the app's information screen, whose links are handled by `holder`, and runs a rate-the-app
 * flow. That flow goes from a star-rating dialog either to the store (5 stars) or to a feedback
 * prompt and then `SendFeedbackFragment`. The activity and fragment share one `FeedbackViewModel`:
 * the activity stores the star count in `currentPosition` before adding the fragment, and the
 * fragment reads it when sending. Loading state and error messages from that view model drive the
 * progress bar, the dimming of the layout and the toasts. The screen title switches while the
 * fragment is shown and is reset in `onBackPressed` once the back stack empties.
 */
package carsharing.anytime.presentation.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RatingBar

import androidx.lifecycle.Observer

import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState

import kotlinx.android.synthetic.main.activity_about_app.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implementing `FeedbackListener` is required: `SendFeedbackFragment.onAttach` throws if its host
 * does not implement it.
 */
class AboutAppActivity : BaseActivity(), SendFeedbackFragment.FeedbackListener {


    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, AboutAppActivity::class.java)
        }
    }

    /**
     * Owned by this activity; the fragment gets the same instance through `sharedViewModel`, which
     * is how `currentPosition` reaches it.
     */
    private val feedbackViewModel: FeedbackViewModel by viewModel()
    override val statusBarType get() = TypeStatusBar.DARK

    /**
     * Only `LoadingState` dims the content and shows the spinner; `NormalState` and `FinishState`
     * both restore full opacity and hide it.
     */
    private val stateObserver = Observer<ViewState> { viewState ->
        viewState ?: return@Observer
        when (viewState) {

            ViewState.LoadingState -> {
                progressBar.visibility = View.VISIBLE
                layout_information.alpha = 0.5f
            }

            ViewState.NormalState -> {
                progressBar.visibility = View.GONE
                layout_information.alpha = 1f
            }

            ViewState.FinishState -> {
                layout_information.alpha = 1f
                progressBar.visibility = View.GONE
            }
        }
    }
    private val messageObserver = Observer<String> { message ->
        message ?: return@Observer
        showToast(message)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A count of zero after `super` means the feedback fragment's entry was popped, so the
        // title set in `showFeedbackFragment` is put back.
        if (supportFragmentManager.backStackEntryCount == 0) {
            tv_about_app.text = getString(R.string.about_app)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)
        feedbackViewModel.viewState.observe(this, stateObserver)
        feedbackViewModel.errorMessage.observe(this, messageObserver)

        back.setOnClickListener { onBackPressed() }

        txt_rate_app.setOnClickListener { showRateAppDialog() }

        // Flags 0 asks only for basic package info, which is enough for `versionName` and
        // `versionCode`.
        with(packageManager.getPackageInfo(packageName, 0)) {
            tv_app_version.text = "Версия $versionName\nсборка $versionCode"
        }

        tv_terms_of_service.setOnClickListener {
            holder.openTermsOfService(this)
        }
        // These three entries make the same call and differ only in the index passed: 0, 1 or 2.
        tv_mileage_costs.setOnClickListener {
            holder.openDiscountList(this, 0)
        }
        tv_liability_limits.setOnClickListener {
            holder.openDiscountList(this, 1)
        }
        tv_discounts.setOnClickListener {
            holder.openDiscountList(this, 2)
        }
    }

    private fun showRateAppDialog() {
        val alertDialog = ActionAlertDialog()
        alertDialog.title = resources.getString(R.string.rate_app_2)
        alertDialog.showRating = true

        // The rating is read from the dialog's `RatingBar` when the button is clicked, not when
        // the dialog opens. For example, 5 stars opens the store, while 3 stars opens the feedback
        // prompt with 3 carried forward.
        alertDialog.eighthAction = ActionAlertDialog.Action(text = resources.getString(R.string.rate), callback = {
            val numberOfStars = alertDialog.view?.findViewById<RatingBar>(R.id.ratingBar)!!.rating.toInt()
            if (numberOfStars == 5) {
                openMarket()
            } else {
                showLeaveFeedbackDialog(numberOfStars)
            }
        })
        // No callback, so this button only dismisses the dialog.
        alertDialog.ninthAction = ActionAlertDialog.Action(text = resources.getString(R.string.back))
        alertDialog.showOn(supportFragmentManager)
    }

    private fun openMarket() {
        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // `NO_HISTORY` keeps the store screen out of the history, and `NEW_DOCUMENT` with
        // `MULTIPLE_TASK` opens it as its own task.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            // No store app installed: open the store page in a browser instead
            val webUrl = "http://play.google.com/store/apps/details?id=$packageName"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        }

    }

    private fun showLeaveFeedbackDialog(numberOfStars: Int) {
        val alertDialog = ActionAlertDialog()
        alertDialog.title = resources.getString(R.string.leave_a_comment)
        alertDialog.note = resources.getString(R.string.give_feedback)

        alertDialog.eighthAction = ActionAlertDialog.Action(text = resources.getString(R.string.share), callback = {
            showFeedbackFragment(numberOfStars)
        })
        alertDialog.ninthAction = ActionAlertDialog.Action(text = resources.getString(R.string.back))
        alertDialog.showOn(supportFragmentManager)
    }

    private fun showFeedbackFragment(numberOfStars: Int) {
        // Set before the fragment is created so the value is already in place when the user
        // presses send.
        feedbackViewModel.currentPosition = numberOfStars
        tv_about_app.text = getString(R.string.leave_a_comment2)
        val fragment = SendFeedbackFragment.createFragment()
        // `add` keeps the activity layout underneath, and `addToBackStack` lets back or a
        // successful send pop the fragment, which triggers the title reset.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack("ABOUT_APP_ACTIVITY")
                .commit()
    }


}

/*
 * Shows the end-of-booking screen and, for a completed booking, walks the user through rating the
 * app. onCreate reads the extras written by IntentBuilder.create, sends analytics and wires the
 * new-booking button. From there, a five-star rating opens the store, and any lower rating leads
 * to a feedback prompt and then a SendFeedbackFragment pushed onto the back stack. onBackPressed
 * and onResume decide when the screen closes, based on the back stack, the view model's finished
 * flag and returnedFromStore.
 */
package carsharing.anytime.presentation.finish

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.app.FeedbackViewModel
import carsharing.anytime.presentation.app.SendFeedbackFragment
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState

import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderFinishedActivity : BaseActivity(), SendFeedbackFragment.FeedbackListener {

    /**
     * The extra keys here must match the keys onCreate reads; a missing finish_type is read there
     * as 1, the completed-booking path.
     */
    companion object IntentBuilder {
        fun create(
            context: Context,
            finishType: Int,
            rentCounter: Int,
            isFTR: Boolean,
        ): Intent {
            val intent = Intent(context, OrderFinishedActivity::class.java)
            intent.putExtra("finish_type", finishType)
            intent.putExtra("rent_counter", rentCounter)
            intent.putExtra("is_ftr", isFTR)
            return intent
        }
    }

    // Set once the store has been opened, so the screen closes when the user returns
    private var returnedFromStore = false
    /**
     * The view model's viewState and errorMessage drive the observers below, and currentPosition
     * carries the chosen star count into the feedback form.
     */
    private val feedbackViewModel by viewModel<FeedbackViewModel>()

    /**
     * The loading state dims the content to half opacity and shows the spinner; the finish and
     * normal states undo both, and any other state leaves the views as they are.
     */
    private val stateObserver = Observer<ViewState> {
        when (it) {
            ViewState.FinishState -> {
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1f
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
            }
            ViewState.LoadingState -> {
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 0.5f
            }
            ViewState.NormalState -> {
                findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
                findViewById<ConstraintLayout>(ResourceIds.contentLayout).alpha = 1f
            }
            else -> {
            }
        }
    }

    /**
     * Each non-null error message from the view model is shown as a toast.
     */
    private val messageObserver = Observer<String> {
        if (it != null) {
            showToast(it)
        }
    }

    /**
     * Offers to open the feedback form for a rating below five; declining closes the screen.
     */
    private fun showLeaveFeedbackDialog(numOfStars: Int) {
        val dialog = ActionAlertDialog()
        dialog.title = resources.getString(R.string.leave_a_comment)
        dialog.note = resources.getString(R.string.give_feedback)
        dialog.eighthAction = (
            ActionAlertDialog.Action(
                resources.getString(R.string.share),
                callback = {
                    showFeedbackForm(numOfStars)
                })
        )
        dialog.ninthAction = (
            ActionAlertDialog.Action(
                resources.getString(R.string.back),
                callback = {
                    closeScreen()
                })
        )
        dialog.showOn(supportFragmentManager)
    }

    /**
     * The rate action reads the stars from the dialog's own RatingBar and truncates them, so 4.5
     * stars becomes 4 and goes to the feedback path; only exactly 5 opens the store.
     */
    private fun showRateAppDialog() {
        val dialog = ActionAlertDialog()
        dialog.title = resources.getString(R.string.rate_app_2)
        dialog.showRating = true
        dialog.eighthAction = (
            ActionAlertDialog.Action(
                resources.getString(R.string.rate),
                callback = {
                    val rating = dialog.view?.findViewById<RatingBar>(ResourceIds.ratingBar)!!.rating.toInt()
                    if (rating == 5) {
                        openStoreForRating()
                    } else {
                        showLeaveFeedbackDialog(rating)
                    }
                })
        )
        dialog.ninthAction = (
            ActionAlertDialog.Action(
                resources.getString(R.string.back),
                callback = {
                    closeScreen()
                })
        )
        dialog.showOn(supportFragmentManager)
    }

    /**
     * Stores the star count before adding the form, then swaps the finished image and booking
     * button for a back arrow and title. Because the fragment goes onto the back stack,
     * onBackPressed can later tell from an empty stack that the form was left.
     */
    private fun showFeedbackForm(numOfStars: Int) {
        feedbackViewModel.currentPosition = numOfStars
        findViewById<Button>(ResourceIds.newBookingButton).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.finishedImage).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.backButton).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.feedbackTitle).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.feedbackTitle).text = getString(R.string.leave_a_comment2)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, SendFeedbackFragment.createFragment())
            .addToBackStack("OrderFinishedActivity")
            .commit()
    }

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it.
     */
    private fun openStoreForRating() {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
        // Set after launching the store so that onResume closes this screen when the user comes
        // back.
        returnedFromStore = true
    }

    /**
     * Navigates to the main screen first and then finishes this one, so the user is not left on an
     * empty task.
     */
    private fun closeScreen() {
        holder.navigateToMain(this)
        finish()
    }

    /**
     * super pops the feedback fragment first, so a count of zero means the form was just closed.
     * The views are then restored, and the feedback-sent dialog is shown only when the view model
     * reports that sending finished; otherwise the screen closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            findViewById<Button>(ResourceIds.newBookingButton).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.finishedImage).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.feedbackTitle).visibility = View.GONE
            findViewById<ImageView>(ResourceIds.backButton).visibility = View.GONE
            if (feedbackViewModel.finished) {
                showFeedbackSentDialog()
            } else {
                closeScreen()
            }
        }
    }

    /**
     * Its only action closes the screen.
     */
    private fun showFeedbackSentDialog() {
        val dialog = ActionAlertDialog()
        dialog.title = resources.getString(R.string.app_rating)
        dialog.note = resources.getString(R.string.feedback_successfully_sent)
        dialog.eighthAction = (
            ActionAlertDialog.Action(
                resources.getString(R.string.close),
                callback = {
                    closeScreen()
                })
        )
        dialog.showOn(supportFragmentManager)
    }

    override val statusBarType get() = TypeStatusBar.LIGHT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_finished)
        // Type 1 means a completed booking: both analytics events and the rating flow apply only
        // to it. The FTR event also needs is_ftr, and rent_counter defaults to 0 when absent.
        val finishType = intent.getIntExtra("finish_type", 1)
        if (finishType == 1 && intent.getBooleanExtra(
                "is_ftr",
                false
            )
        ) {
            analytics.send(
                analyticsTracker.ftrConfirmedEvent()
            )
        }
        if (finishType == 1 ) {
            analytics.send(
                analyticsTracker.rentCarEndEvent(intent.getIntExtra(
                    "rent_counter",
                    0
                ))
            )
        }

        // Any nonzero finish type gets the completed title; only 0 gets the cancelled one.
        findViewById<TextView>(ResourceIds.finishedTitle).text =
            if (finishType != 0) "Бронирование завершено" else "Бронирование отменено"

        findViewById<TextView>(ResourceIds.finishedDescription).text = "Теперь вы можете снова забронировать автомобиль."
        findViewById<Button>(ResourceIds.newBookingButton).text = "Новое бронирование"
        // A completed booking leads into the rating dialog, and every other type leaves straight
        // away.
        findViewById<Button>(ResourceIds.newBookingButton).setOnClickListener {
            if (finishType == 1) {
                showRateAppDialog()
            } else {
                closeScreen()
            }
        }
        feedbackViewModel.viewState.observe(this, stateObserver)
        feedbackViewModel.errorMessage.observe(this, messageObserver)

        // The feedback title and back arrow start hidden and appear only while the feedback form
        // is open. The arrow reuses onBackPressed so that both ways of going back follow the same
        // closing logic.
        findViewById<TextView>(ResourceIds.feedbackTitle).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.backButton).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after the user returns from the store, which sets this flag, and also on first
        // display, when the flag is still false and nothing happens.
        if (returnedFromStore) {
            closeScreen()
        }
    }
     }

/*
 * Shows WhatsNew slides as timed stories in a drag-to-dismiss screen: a ViewPager shows the pages
 * and a StoriesProgressView drives them. createIntent puts the WhatsNew into the intent, and
 * onCreateContent reads it back, installs the pager adapter, blocks swipes and starts the progress
 * bars. The progress view's callbacks move the pager one page at a time and close the screen after
 * the last slide. dispatchTouchEvent pauses on press and turns short taps into back or forward
 * steps. rootView is set in onCreateContent, and every later method dereferences it with !!.
 */
package carsharing.anytime.presentation.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.WhatsNew
import jp.shts.android.storiesprogressview.StoriesProgressView
import org.koin.android.ext.android.getKoin
import ru.belnolor.analytics.Analytics
import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder
import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity

class WhatsNewActivity : DragDismissActivity(), StoriesProgressView.StoriesListener {

    companion object {
        const val WHATS_NEW = "extra_whats_new"
        /**
         * Length in milliseconds of each slide's progress bar.
         */
        const val PROGRESS_DURATION = 8000L

        fun createIntent(context: Context, whatsNew: WhatsNew): Intent {
            val result = Intent(context, WhatsNewActivity::class.java)
            result.putExtra(WHATS_NEW, whatsNew)
            // The builder is applied to result itself, so the returned intent carries both the
            // slide data and the drag-dismiss display options.
            DragDismissIntentBuilder(context)
                .setPrimaryColorResource(R.color.translucentBlack)
                .setShowToolbar(false)
                .setShouldScrollToolbar(false)
                .setDrawUnderStatusBar(true)
                .build(result)
            return result
        }
    }

    /**
     * Resolved from Koin on first use, which happens in onCreateContent.
     */
    private val analytics: AnalyticEvents by lazy {
        getKoin().get<AnalyticEvents>()
    }
    private val analyticsTracker: Analytics by lazy {
        getKoin().get<Analytics>()
    }

    private var whatsNew: WhatsNew? = null
    private var rootView: View? = null

    override fun onCreateContent(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Sent on every call to onCreateContent, before the layout is inflated.
        analyticsTracker.send(analytics.menuStoriesShownScreen())
        rootView = inflater!!.inflate(R.layout.activity_whats_new, container, false)

        // The cast is to a non-null type, so the activity must be started with an intent from
        // createIntent or this line throws.
        whatsNew = intent.getSerializableExtra(WHATS_NEW) as WhatsNew

        rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager)
            .adapter =
            WhatsNewPagerAdapter(supportFragmentManager, whatsNew!!.slides)

        // Swallow touches so the pager is driven by the stories progress only
        rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager).setOnTouchListener { _, _ ->
            true
        }

        rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).apply {
            // The bar count equals the pager's page count, so each finished bar corresponds to
            // exactly one page change.
            setStoriesCount(whatsNew!!.slides.size)
            setStoryDuration(PROGRESS_DURATION)
            setStoriesListener(this@WhatsNewActivity)
            startStories()
        }

        return rootView!!
    }

    override fun onDestroy() {
        // Stops the progress view's timers before the activity is torn down.
        rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).destroy()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The activity sees each event before the pager, so taps are still read here even though
        // the pager's listener swallows them.
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).pause()
                return super.dispatchTouchEvent(event)
            }

            MotionEvent.ACTION_UP -> {
                rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).resume()
                // A short tap on the left half goes back, on the right half goes forward
                if ((event!!.eventTime - event.downTime) <= 200L) {
                    if (event.x < resources.displayMetrics.widthPixels / 2) {
                        rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).reverse()
                    } else {
                        rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).skip()
                    }
                }
                return super.dispatchTouchEvent(event)
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture resumes the progress without any navigation.
                rootView!!.findViewById<StoriesProgressView>(ResourceIds.storiesProgressView).resume()
                return super.dispatchTouchEvent(event)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Called by the progress view when a bar runs out or after skip().
     */
    override fun onNext() {
        goToNextSlide()
    }

    override fun onPrev() {
        goToPreviousSlide()
    }

    /**
     * Called after the last bar completes, closing the screen.
     */
    override fun onComplete() {
        finish()
    }

    private fun goToNextSlide() {
        // With 3 slides, currentItem 2 equals 2, so the screen closes instead of paging past the
        // end.
        if (rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager).currentItem == whatsNew!!.slides.size - 1) {
            finish()
        } else {
            rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager)
                .setCurrentItem(rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager).currentItem + 1)
        }
    }

    private fun goToPreviousSlide() {
        // Clamped at 0, so going back from the first page leaves it on page 0.
        rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager).setCurrentItem(
            Math.max(
                0,
                rootView!!.findViewById<ViewPager>(ResourceIds.whatsNewPager).currentItem - 1
            )
        )
    }
}

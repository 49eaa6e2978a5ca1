/*
 * Checks the What's New stories from launch to close. Clearing the stored version makes
 * PlaceActivity fetch and open WhatsNewActivity, whose intent is picked out of the started
 * activities and then built. Analytics is replaced in Koin by a recorder, so the shown event can
 * be checked. The main looper's clock is advanced by PROGRESS_DURATION plus a margin to step the
 * pager one story at a time until the activity finishes.
 */
package home

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import carsharing.anytime.R
import carsharing.anytime.analytics.AnalyticsEvents
import android.content.Intent
import carsharing.anytime.presentation.booking.PlaceActivity
import orders.StandInSession
import start.awaitMain
import carsharing.anytime.presentation.app.WhatsNewActivity
import carsharing.anytime.utils.ActivityHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.belnolor.analytics.AnalyticEvent
import ru.belnolor.analytics.Analytics
import java.time.Duration

/** Job 23: the What's New stories, as the home screen opens them from the stand-in, advance on their timer, one page a story, and close after the last. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sent = mutableListOf<AnalyticEvent>()

    @Before
    fun setUp() {
        // override = true replaces the app's Analytics binding, so every event sent anywhere lands
        // in sent.
        loadKoinModules(module(override = true) {
            single<Analytics> { object : Analytics { override val name = "test"; override fun send(event: AnalyticEvent) { sent += event } } }
        })
    }

    @Test
    fun storiesAdvanceEachEightSecondsAndTheScreenClosesAfterTheLast() {
        // A device that has not shown this version's stories: the home screen fetches them and opens them once their images are in.
        ActivityHelper(app).setWhatsNewVersion("")
        StandInSession()
        Robolectric.buildActivity(PlaceActivity::class.java, PlaceActivity.newIntent(app)).setup()
        var opened: Intent? = null
        // Drains started intents until one targets WhatsNewActivity, skipping the others the home
        // screen starts, and keeps the match in opened.
        awaitMain { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component!!.className == WhatsNewActivity::class.java.name }.also { opened = it } != null }
        // Events sent by the home screen are dropped, so only the stories screen's events are
        // compared.
        sent.clear()
        val activity = Robolectric.buildActivity(WhatsNewActivity::class.java, opened).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.whatsNewPager)
        val looper = shadowOf(Looper.getMainLooper())

        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        // Opening the screen must send exactly one event, the stories-shown one.
        assertEquals(listOf(AnalyticsEvents(ActivityHelper(app)).menuStoriesShownScreen().name), sent.map { it.name })

        // Going 100 ms past the duration makes sure the timer has fired once; the first advance
        // moves to page 1 without finishing.
        looper.idleFor(Duration.ofMillis(WhatsNewActivity.PROGRESS_DURATION + 100))
        assertEquals(1, pager.currentItem)
        assertFalse(activity.isFinishing)

        looper.idleFor(Duration.ofMillis(WhatsNewActivity.PROGRESS_DURATION + 100))
        // After the last of the two stories the timer finishes the activity instead of paging.
        assertTrue(activity.isFinishing)
    }
}

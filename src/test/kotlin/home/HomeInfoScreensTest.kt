/*
 * Drives DiscountViewModel and FeedbackViewModel taken straight from the app's Koin container,
 * with a StandInSession signed in before each test. Each test starts a request, then waits on the
 * main looper until either the result or the error LiveData is set, and checks which one came
 * back.
 */
package home

import orders.StandInSession
import auth.awaitMain
import android.os.Looper
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.FeedbackMessage
import carsharing.anytime.presentation.app.FeedbackViewModel
import carsharing.anytime.presentation.discount.DiscountViewModel
import carsharing.anytime.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 24, 25 and 28, and a refused feedback (job 63), through their view models against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeInfoScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The seeded driver signed in (the session sets TokenHolder's token). */
    @Before
    fun setUp() {
        StandInSession()
    }

    /**
     * Resolves a dependency of the inferred type from the global Koin context, so the view models
     * come with the app's own wiring.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Test
    fun overMileageTableHasOneRowPerPricedModelSortedByPrice() {
        val viewModel = get<DiscountViewModel>()

        viewModel.loadModels()
        // Waiting on either value keeps a failed load from hanging the test; the !! on the next
        // line then fails if only an error arrived.
        awaitMain { viewModel.getCosts().value != null || viewModel.getErrorMessage().value != null }

        val rows = viewModel.getCosts().value!!
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.all { it.second.isNotBlank() })
        // Rows must be ordered by the price string, with ties broken by the lowercased model name,
        // so two models at the same price sort alphabetically regardless of case.
        assertEquals(rows.sortedWith(compareBy({ it.second }, { it.first.lowercase() })), rows)
    }

    @Test
    fun feedbackTheBackendRefusesIsReportedAndNotTakenAsSent() {
        val viewModel = get<FeedbackViewModel>()
        var sent = false

        // An empty text with -1 is refused by the backend, so the callback must not run, finished
        // stays false and the generic unknown_error text is posted.
        viewModel.sendFeedback(FeedbackMessage("", -1)) { sent = true }
        awaitMain { viewModel.errorMessage.value != null }

        assertFalse(sent)
        assertFalse(viewModel.finished)
        assertEquals(app.getString(R.string.unknown_error), viewModel.errorMessage.value)
    }
}

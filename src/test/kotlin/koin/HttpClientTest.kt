/*
 * Runs real calls to users/me/state through the OkHttpClient bound in Koin as "default", against
 * the standIn API. The first two tests set TokenHolder, and in one case also ActivityHelper's
 * saved token, and then check what the client does with the 401. With a saved session everything
 * is cleared and SplashActivity is started; without one nothing changes. The third test removes
 * the active network, so the client throws NoConnectivityException instead of sending.
 */
package koin

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.exception.NoConnectivityException
import carsharing.anytime.standIn
import carsharing.anytime.utils.ActivityHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The "default" client of the app's Koin (createOkHttpClient) against the backend stand-in: forced
 * logout on HTTP 401 (job 6) and the connectivity guard (job 7).
 */
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = standIn.baseUrl + "/api/v2/"
    /**
     * Taken from the global Koin context by the "default" qualifier, so the client under test is
     * the app's own configured instance.
     */
    private val client = GlobalContext.get().get<OkHttpClient>(named("default"))

    /**
     * The caller must close the response; the tests do so with use or close.
     */
    private fun getUserState() = client.newCall(Request.Builder().url(api + "users/me/state").build()).execute()

    @Test
    fun `a 401 with a saved session clears it and starts the app again at its launcher`() {
        // Both the saved token and TokenHolder are set; after the 401 both must be empty and the
        // saved user gone.
        ActivityHelper(app).token = "expired"
        TokenHolder.token = "expired"

        val code = getUserState().use { it.code }

        assertEquals(401, code)
        assertEquals("", ActivityHelper(app).token)
        assertNull(ActivityHelper(app).user)
        assertEquals("", TokenHolder.token)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals("carsharing.anytime.presentation.splash.SplashActivity", restart.component?.className)
    }

    @Test
    fun `a 401 without a saved session starts nothing`() {
        // Only TokenHolder is set and nothing is saved, so the token stays as it was and no
        // activity starts.
        TokenHolder.token = "expired"

        val code = getUserState().use { it.code }

        assertEquals(401, code)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("expired", TokenHolder.token)
    }

    @Test
    fun `without a connected network the request is not sent`() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the client treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        try {
            getUserState().close()
            fail("the request went out")
        } catch (e: NoConnectivityException) {
            // The exception's message is part of what is checked, not only its type.
            assertEquals("No connectivity exception", e.message)
        }
    }
}

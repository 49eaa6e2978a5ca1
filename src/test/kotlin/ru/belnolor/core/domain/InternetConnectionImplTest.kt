/*
 * Drives InternetConnectionImpl through Robolectric's ConnectivityManager shadow. network() sets
 * the active network, sends the connectivity broadcast and idles the main looper so the receiver
 * has run before the next assert. The test checks isConnected and the values the observable emits
 * after each change.
 */
package ru.belnolor.core.domain

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class InternetConnectionImplTest {

    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    private fun network(connected: Boolean) {
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        // Wi-Fi with subtype 0, always available, connected as given.
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected)
        )
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Without idling the main looper, the broadcast receiver would not yet have run when the
        // next assert reads.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `isConnected follows the active network and the stream reports each change once`() {
        val connection = InternetConnectionImpl(context)
        val observer = connection.observableConnection.test()

        network(false)
        assertFalse(connection.isConnected())
        network(true)
        // A repeated CONNECTED broadcast must not emit a second true.
        network(true)
        assertTrue(connection.isConnected())
        network(false)
        // A null active network also reads as disconnected. No broadcast is sent, so the stream
        // gains nothing here.
        connectivity.setActiveNetworkInfo(null)
        assertFalse(connection.isConnected())

        // Each change appears once, with the repeated true collapsed.
        assertEquals(listOf(false, true, false), observer.values())
    }
}

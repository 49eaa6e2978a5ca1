package carsharing.anytime

import android.provider.Settings
import backend.BackendStandIn
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.utils.ActivityHelper
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The one test set-up of every Robolectric test: Robolectric creates this class in place of the
 * manifest's App (it looks for "Test" + the application's name), so each test starts a fresh
 * backend stand-in on a loopback port, points the app's base URLs at it (anytime.api.url) and then
 * runs App.onCreate, which starts the program's own Koin. After the test Koin and the stand-in stop.
 */
class TestApp : App(), TestLifecycleApplication {
    val backend = BackendStandIn()

    override fun onCreate() {
        System.setProperty("anytime.api.url", backend.start())
        // A device has an ANDROID_ID (App saves and sends it); Robolectric's settings start empty.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        super.onCreate()
        // The device has shown this version's What's New, which the home screens would open again (see WhatsNewTest).
        ActivityHelper(this).setWhatsNewVersion("1.31.2")
    }

    override fun beforeTest(method: Method) = Unit

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) {
        stopKoin()
        backend.stop()
        System.clearProperty("anytime.api.url")
        TokenHolder.token = ""
    }
}

/** The backend stand-in of the running test's App. */
val standIn: BackendStandIn
    get() = (RuntimeEnvironment.getApplication() as TestApp).backend

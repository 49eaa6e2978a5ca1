package auth

import android.os.Looper
import app.repository.AuthRemoteSource
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.standIn
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * Signs users in at the test's backend stand-in through the app's own AuthRemoteSource.
 */
class SignInKoin {
    val backend = standIn

    /** Signs the stand-in's test user in by its own SMS code and returns the token. */
    fun signIn(phone: String = PHONE): String {
        val api = GlobalContext.get().get<AuthRemoteSource>()
        api.requestSmsCode(phone).blockingGet()
        val token = api.authorize(phone, backend.sentCode(phone)!!).blockingGet().body()!!.authToken!!.accessToken
        TokenHolder.token = token
        return token
    }

    companion object {
        const val PHONE = "79990000001"
    }
}

/** Runs the main looper (LiveData, observeOn main) until [done] holds, while network threads work. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

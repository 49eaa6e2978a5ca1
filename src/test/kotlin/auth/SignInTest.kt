/*
 * Each test gets its view models from Koin's GlobalContext and observes their LiveData with
 * observeForever, recording every value they emit. awaitMain then lets the network callbacks land
 * on the main looper. SMS and captcha codes are read back from the test backend. A wrong code is
 * chosen so that it always differs from the right one.
 */
package auth

import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.auth.CodeViewModel
import carsharing.anytime.presentation.auth.LoginViewModel
import carsharing.anytime.presentation.auth.captcha.CaptchaViewModel
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.EventObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Sign-in by phone and SMS code and the captcha challenge (jobs 8, 9, 10), through the screens'
 * view models as Koin builds them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Used here for the backend's recorded SMS and captcha codes.
     */
    private val koin = SignInKoin()

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Test
    fun `a phone typed as prefix and masked number gets a code, and that code signs in`() {
        val login = get<LoginViewModel>()
        val states = mutableListOf<ViewState>()
        login.viewState.observeForever { states += it }

        // Prefix and masked number are passed separately. The view model builds the full phone
        // from them: 7, then 999, then the digits of 000-00-01, gives 79990000001, as checked
        // below.
        login.login("999", "000-00-01")
        // FinishState marks the code request as done. Also waiting for NormalState as the last
        // value lets the loading state end before the checks.
        awaitMain { states.lastOrNull() == ViewState.NormalState && ViewState.FinishState in states }

        assertEquals(SignInKoin.PHONE, login.phone)
        val sms = koin.backend.sentCode(SignInKoin.PHONE)
        assertNotNull(sms)

        val code = get<CodeViewModel>()
        val codeStates = mutableListOf<ViewState>()
        code.viewState.observeForever { codeStates += it }
        code.verifyCode(login.phone, sms!!)
        awaitMain { ViewState.FinishState in codeStates }

        // A successful verify both exposes a non-empty token and stores the same token in
        // TokenHolder.
        assertTrue(code.token.value!!.isNotEmpty())
        assertEquals(code.token.value, TokenHolder.token)
        assertNotNull(code.status.value)
    }

    @Test
    fun `a wrong code is shown as wrong and signs nobody in`() {
        val login = get<LoginViewModel>()
        login.login("999", "000-00-01")
        awaitMain { koin.backend.sentCode(SignInKoin.PHONE) != null }
        // Picks a four-digit code that is certain to differ from the one sent.
        val wrong = if (koin.backend.sentCode(SignInKoin.PHONE) == "0000") "1111" else "0000"

        val code = get<CodeViewModel>()
        code.verifyCode(SignInKoin.PHONE, wrong)
        awaitMain { code.invalidCode.value != null }

        assertEquals("Неверный код", code.invalidCode.value)
        assertEquals("", TokenHolder.token)
    }

    @Test
    fun `a code of other than four digits is not sent`() {
        val code = get<CodeViewModel>()
        // Both three and five digits are rejected before any request is made.
        code.verifyCode(SignInKoin.PHONE, "123")
        code.verifyCode(SignInKoin.PHONE, "12345")
        // The sleep gives any request that was wrongly started time to answer before the looper
        // runs once. The state must still be unset after that.
        Thread.sleep(200)
        awaitMain { true }
        assertEquals(null, code.viewState.value)
    }

    @Test
    fun `the captcha screen shows the image, rejects wrong digits and sends the code on the right ones`() {
        val captcha = get<CaptchaViewModel>()
        val images = mutableListOf<String>()
        val flags = mutableListOf<Boolean>()
        val passed = mutableListOf<String>()
        // EventObserver delivers each event once. The lists record every image, flag and passed
        // phone in order.
        captcha.captchaImage.observeForever(EventObserver { images += it })
        captcha.invalidCodeFlag.observeForever(EventObserver { flags += it })
        captcha.captchaIdData.observeForever(EventObserver { passed += it })

        // Initialising with the phone fetches the first captcha image.
        captcha.initialize(SignInKoin.PHONE)
        awaitMain { images.size == 1 }
        val right = koin.backend.captchaCode(SignInKoin.PHONE)!!
        // Sends digits that differ from the right ones, which should raise the invalid-code flag.
        captcha.verifyCode(if (right == "0000") "1111" else "0000")
        awaitMain { true in flags }

        // A wrong code brings a new image; its digits pass.
        awaitMain { images.size == 2 }
        // The code is read from the backend again, because the new image comes with new digits.
        captcha.verifyCode(koin.backend.captchaCode(SignInKoin.PHONE)!!)
        awaitMain { passed.isNotEmpty() }

        // A passed captcha emits the phone, and the SMS code is then sent, which the backend
        // records.
        assertEquals(listOf(SignInKoin.PHONE), passed)
        assertNotNull(koin.backend.sentCode(SignInKoin.PHONE))
    }
}

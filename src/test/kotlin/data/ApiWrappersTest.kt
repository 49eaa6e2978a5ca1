/*
 * Tests the data layer's API wrappers against an AnsweringBackend. Each test sets the backend's
 * answer, calls wrappers built on the real CarSharingApi through Retrofit, and then checks either
 * the error that reaches the caller or the list of requests the backend recorded. Failed replies
 * use a JSON error object whose message, code and meta are read by the wrappers. The tests check
 * that messages become DataError, that captcha codes become their own exceptions, and that each
 * wrapper method calls the endpoint it is paired with.
 */
package data

import app.installments.InstallmentsIntervalMapperImpl
import app.installments.TariffRepository
import app.repository.AuthRemoteSource
import app.repository.CarRepository
import app.repository.CurrentOrdersApi
import app.repository.MultiDriverRepository
import app.repository.ParkingZoneApi
import app.repository.ProfileApi
import app.repository.RentApi
import app.repository.ServiceClient
import carsharing.anytime.R
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.RegistrationApi
import carsharing.anytime.datasource.entities.installments.InstallmentsInterval
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.exception.captcha.CaptchaEnterAttemptsExceededException
import carsharing.anytime.datasource.exception.captcha.CaptchaExpiredException
import carsharing.anytime.datasource.exception.captcha.CaptchaInvalidException
import carsharing.anytime.presentation.booking.installments.InstallmentsData
import carsharing.anytime.datasource.exception.captcha.CaptchaNotFoundException
import carsharing.anytime.utils.ActivityHelper
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.belnolor.core.domain.ResourceManagerImpl
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor
import ru.belnolor.kyc.domain.entity.LivenessMeta
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ApiWrappersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gson = Gson()
    private val backend = AnsweringBackend()
    private val api = backend.create(CarSharingApi::class.java)
    /**
     * AuthRemoteSource needs a MindboxInteractor. This proxy throws on any call, so a test that
     * reached Mindbox would fail with "not used here".
     */
    private val unusedMindbox = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(MindboxInteractor::class.java)
    ) { _, _, _ -> error("not used here") } as MindboxInteractor
    private val auth = AuthRemoteSource(api, unusedMindbox, gson, ActivityHelper(context))
    private val multiDriver = MultiDriverRepository(api, gson, ResourceManagerImpl(context))

    /**
     * Subscribes, waits for the stream to end, and requires exactly one error. A stream that
     * succeeds makes single() throw, so the test fails.
     */
    private fun errorOf(single: Single<*>): Throwable = single.test().apply { awaitTerminalEvent() }.errors().single()
    /**
     * A Completable is turned into a Single of Unit so both kinds share the same error path.
     */
    private fun errorOf(completable: Completable): Throwable = errorOf(completable.toSingleDefault(Unit))

    /**
     * An error reply with status 400, the given message and code, and meta remainingSeconds 42,
     * which the captcha tests expect back.
     */
    private fun errorBody(message: String, code: Int = 1000) =
        """{"error":{"message":"$message","status":400,"code":$code,"meta":{"remainingSeconds":42}}}"""

    @Test
    fun `a failed reply's error message reaches the caller as DataError`() {
        backend.answer = { 400 to errorBody("Phone is blocked") }
        // Wrappers from six different callers, all over the same backend, must each turn the 400
        // into the same error.
        val failures = listOf(
            errorOf(CarRepository(api, gson).fetchManufacturers()),
            errorOf(ServiceClient(backend.create(RegistrationApi::class.java)).getAll()),
            errorOf(ProfileApi(api, gson).setRentAreaMoscow()),
            errorOf(auth.requestSmsCode("+70000000001")),
            errorOf(multiDriver.processRequest("r1")),
            errorOf(multiDriver.requestMultiDriver("+70000000002", "Ann Lee")),
        )
        // The class is compared exactly, so a subclass of DataError would fail here.
        failures.forEach { assertEquals(DataError::class.java, it.javaClass); assertEquals("Phone is blocked", it.message) }
    }

    @Test
    fun `a reply without an error message or without data fails with the unknown error text`() {
        val unknown = context.getString(R.string.unknown_error)
        // Both a 500 with an empty body and a 200 whose data is null must give the unknown_error
        // string.
        backend.answer = { 500 to "{}" }
        assertEquals(unknown, errorOf(multiDriver.requestMultiDriver("+70000000002", "Ann Lee")).message)
        backend.answer = { 200 to """{"status":"ok","data":null}""" }
        assertEquals(unknown, errorOf(multiDriver.requestMultiDriver("+70000000002", "Ann Lee")).message)
    }

    @Test
    fun `captcha codes map to their exceptions on submit, and only 3002 has its own on request`() {
        // Sets the answer to a 400 with the given captcha code, then submits a captcha and returns
        // the resulting error.
        fun submitted(code: Int): Throwable {
            backend.answer = { 400 to errorBody("captcha $code", code) }
            return errorOf(auth.submitCaptcha("+70000000001", "abcd"))
        }
        // CaptchaInvalidException is compared as an object.
        assertEquals(CaptchaInvalidException, submitted(3001))
        // 3002 carries the remainingSeconds of 42 from the reply's meta.
        assertEquals(CaptchaEnterAttemptsExceededException(42), submitted(3002))
        assertEquals("captcha 3003", (submitted(3003) as CaptchaNotFoundException).message)
        assertEquals("captcha 3004", (submitted(3004) as CaptchaExpiredException).message)
        // A code that is not a captcha code stays a plain DataError with the server's message.
        assertEquals("captcha 9", (submitted(9) as DataError).message)

        // On requestCaptcha only 3002 is mapped. The next check shows that 3001 stays a DataError.
        backend.answer = { 400 to errorBody("captcha 3002", 3002) }
        assertEquals(CaptchaEnterAttemptsExceededException(42), errorOf(auth.requestCaptcha("+70000000001")))
        backend.answer = { 400 to errorBody("captcha 3001", 3001) }
        assertEquals("captcha 3001", (errorOf(auth.requestCaptcha("+70000000001")) as DataError).message)
    }

    @Test
    fun `wrapper calls reach the endpoints they were joined to`() {
        // The multidriver calls read a multidriverRequest from data, so they get this body. The
        // calls after the answer change need only "{}".
        backend.answer = { 200 to """{"status":"ok","data":{"multidriverRequest":{}}}""" }
        multiDriver.processRequest("r1").blockingAwait()
        multiDriver.resendRequest("r1").blockingAwait()
        multiDriver.confirmSuccessful("r1").blockingAwait()
        multiDriver.confirmRequest("r1").blockingAwait()
        multiDriver.requestMultiDriver("+70000000002", "Ann Lee").blockingGet()
        ParkingZoneApi(api).releaseParking("c1").blockingAwait()
        CurrentOrdersApi(api).closeOrder("f1").blockingGet()
        backend.answer = { 200 to "{}" }
        val rent = RentApi(api)
        rent.stopRent("o1").blockingAwait()
        rent.lockVehicle("o1").blockingGet()
        rent.fetchRentInfo("o1").blockingGet()
        rent.fetchEndRentEstimation("o1").blockingGet()
        rent.fetchPaymentDetails("o1").blockingGet()
        rent.extendRent("o1").blockingGet()
        rent.fetchLivenessMeta("o1").blockingGet()
        rent.uploadRentFile("o1", "s1", "https://files.test/selfie.jpg").blockingGet()
        rent.fetchLivenessMetaForOrder("o1").blockingGet()
        // Calls are listed in the order made, with "/api/v2/" removed. The list fixes each
        // method's endpoint; for example, stopRent is PUT carAcceptance, fetchLivenessMeta is POST
        // startRent, and extendRent is GET extend.
        assertEquals(
            listOf(
                "POST multidriver/r1/accept",
                "POST multidriver/r1/discard",
                "POST multidriver/r1/agreement/accept",
                "POST multidriver/r1/agreement/discard",
                "POST multidriver",
                "DELETE cars/c1/parking",
                "POST penalties/f1/pay",
                "PUT orders/o1/carAcceptance",
                "PUT orders/o1/canceledByClientWhenDelivered",
                "POST orders/o1/endRent",
                "POST orders/o1/estimation/endRent",
                "POST orders/o1/estimation/cancel",
                "GET orders/o1/extend",
                "POST orders/o1/startRent",
                "PUT orders/o1/selfie-request/s1/upload",
                "GET orders/o1/livenessCheck",
            ),
            backend.calls()
        )
        // After the multidriver calls above, the first value of the success flag is true.
        assertEquals(true, multiDriver.consumeSuccessFlag().blockingFirst())
    }

    @Test
    fun `a started rent's liveness metadata becomes LivenessMeta, and none means no check`() {
        backend.answer = {
            200 to """{"status":"ok","data":{"livenessMetadata":{"sessionId":"s1","pollingInterval":5,
                "status":"created","token":"t1","apiUrl":"https://kyc.test/","isTestEnvironment":true}}}"""
        }
        // Each field of livenessMetadata maps to LivenessMeta, with the status text "created"
        // becoming Status.created.
        assertEquals(
            LivenessMeta("https://kyc.test/", "s1", 5, LivenessMeta.Status.created, "t1", true),
            RentApi(api).fetchLivenessMeta("o1").blockingGet().value
        )
        backend.answer = { 200 to """{"status":"ok","data":{"livenessMetadata":{"sessionId":"s2","token":"t2"}}}""" }
        // Metadata with only sessionId and token still gives a value.
        assertEquals("t2", RentApi(api).fetchLivenessMeta("o1").blockingGet().value!!.token)
        backend.answer = { 200 to """{"status":"ok","data":{}}""" }
        // Data with no livenessMetadata gives an empty result, not an error.
        assertTrue(RentApi(api).fetchLivenessMeta("o1").blockingGet().isNull())
    }

    @Test
    fun `installment intervals of a booking and of an extension come back mapped`() {
        backend.answer = {
            200 to """{"status":"ok","data":{"paymentStepIntervals":[{"daysInterval":7,"title":"Weekly","priceTitle":"100"}]}}"""
        }
        val tariffs = TariffRepository(api, gson, InstallmentsIntervalMapperImpl(), ResourceManagerImpl(context))
        val expected = listOf(InstallmentsInterval(7, "Weekly", "100"))
        // The null last argument of InstallmentsData adds nothing to the query, as the path list
        // below shows.
        assertEquals(expected, tariffs.byData(InstallmentsData("p1", "m1", "2024-05-01", "2024-05-08", null)).blockingGet())
        assertEquals(expected, tariffs.byOrder("o1", "7").blockingGet())
        // Full encoded paths are used here, prefix included. The list shows p1 sent as
        // packageTemplateId, m1 as manufacturerId, and the two dates as start and end.
        assertEquals(
            listOf(
                "/api/v2/paymentSteps/intervals?manufacturerId=m1&packageTemplateId=p1&start=2024-05-01&end=2024-05-08",
                "/api/v2/paymentSteps/orderExtendIntervals?orderId=o1&days=7",
            ),
            backend.requests.map { "${it.url.encodedPath}?${it.url.encodedQuery}" }
        )
    }
}

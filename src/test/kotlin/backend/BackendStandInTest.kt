/*
 * Plain JUnit tests of the local HTTP backend that the other tests run against, called over
 * OkHttp. Each test starts a fresh backend and stops it afterwards. call builds a form, JSON or
 * empty body, adds a bearer token when one is given, and parses every answer as a JSON object. The
 * tests cover SMS sign-in, token checks, order pricing and balance, top-ups with a bonus, card
 * binding through the bank form, and the liveness review.
 */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Instant

class BackendStandInTest {
    private val phone = "79990000001"
    /**
     * JUnit creates a new instance per test, so users, codes and balances do not carry over from
     * one test to the next.
     */
    private val standIn = BackendStandIn()
    /**
     * Redirects are not followed, so a test can read the bank form's Location header.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()
    private lateinit var api: String

    @Before
    fun start() {
        // start returns the server's base address, and every API path sits under /api/v2/.
        api = standIn.start() + "/api/v2/"
    }

    @After
    fun stop() = standIn.stop()

    private class Answer(val code: Int, val body: JsonObject)

    /**
     * OkHttp requires a body for POST and PUT and forbids one for GET. Any non-GET call without a
     * form or JSON therefore gets an empty body.
     */
    private fun call(method: String, path: String, token: String? = null, form: Map<String, String>? = null, json: String? = null): Answer {
        val body = form?.let { f -> FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build() }
            ?: json?.toRequestBody("application/json".toMediaType())
            ?: if (method == "GET") null else "".toRequestBody()
        val request = Request.Builder().url(api + path).method(method, body)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(request).execute().use {
            // Every answer, errors included, is parsed as a JSON object; a body that is not JSON
            // makes the call throw.
            return Answer(it.code, JsonParser.parseString(it.body!!.string()).asJsonObject)
        }
    }

    /**
     * Requests a code, reads it back from the backend and trades it for an access token.
     */
    private fun signIn(): String {
        call("POST", "auth/sendVerificationCode", form = mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        val answer = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to standIn.sentCode(phone)!!))
        return answer.body.getAsJsonObject("authToken").get("accessToken").asString
    }

    private fun balance(token: String) =
        call("GET", "users/me", token).body.getAsJsonObject("data").getAsJsonObject("balance").get("amount").asInt

    /**
     * The schedule starts two days from now and lasts days times 86400 seconds. For example, days
     * = 2 gives an end 172800 seconds after the start.
     */
    private fun orderJson(days: Long, model: String = "model-1"): String {
        val start = Instant.now().plusSeconds(2 * 86400)
        return """{"manufacturerId":"$model","packageTemplateId":"pkg-day","deliveryType":"DELIVERY",
            "dropOffLocation":{"coordinate":{"latitude":55.75,"longitude":37.62}},
            "schedule":{"start":"$start","end":"${start.plusSeconds(days * 86400)}"}}"""
    }

    private fun error(answer: Answer) = answer.body.getAsJsonObject("error")

    @Test
    fun `the code sent to a phone signs in once and a wrong code is refused with the error body`() {
        call("POST", "auth/sendVerificationCode", form = mapOf("phone" to phone, "mobileAppId" to "1.31.2"))
        val code = standIn.sentCode(phone)!!

        // The test picks a code that differs from the sent one.
        val wrong = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to if (code == "0000") "1111" else "0000"))
        assertEquals(400, wrong.code)
        assertEquals("Неверный код", error(wrong).get("message").asString)

        val right = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to code))
        assertEquals(200, right.code)
        assertNotNull(right.body.getAsJsonObject("authToken").get("accessToken").asString)
        assertEquals("ACTIVE", right.body.getAsJsonObject("data").get("status").asString)

        // A code that was already used is refused, so each code signs in only once.
        val again = call("POST", "auth/verifyCode", form = mapOf("phone" to phone, "verificationCode" to code))
        assertEquals(400, again.code)
    }

    @Test
    fun `user endpoints need the token, which logout ends`() {
        // Without a token the answer is 401, with the UNAUTHORIZED code in the error body.
        val missing = call("GET", "users/me/state")
        assertEquals(401, missing.code)
        assertEquals(Codes.UNAUTHORIZED, error(missing).get("code").asInt)

        val token = signIn()
        assertEquals(200, call("GET", "users/me/state", token).code)
        call("POST", "users/me/logout", token)
        // After logout the same token gets 401.
        assertEquals(401, call("GET", "users/me/state", token).code)
    }

    @Test
    fun `a created order is charged and shown by the user state`() {
        val token = signIn()
        val before = balance(token)
        // Estimating the same order gives the price that creation later takes from the balance.
        val estimate = call("POST", "orders/estimation/create", token, json = orderJson(2)).body
            .getAsJsonObject("data").getAsJsonObject("total").getAsJsonObject("money").get("amount").asInt

        val created = call("POST", "orders", token, json = orderJson(2))
        assertEquals(201, created.code)
        val id = created.body.getAsJsonObject("data").get("_id").asString

        val orders = call("GET", "users/me/state", token).body.getAsJsonObject("data").getAsJsonArray("orders")
        assertEquals(1, orders.size())
        val order = orders[0].asJsonObject
        assertEquals(id, order.get("_id").asString)
        assertEquals("NEW", order.get("status").asString)
        assertEquals("model-1", order.getAsJsonObject("car").getAsJsonObject("manufacturer").get("_id").asString)
        // For example, with a balance of 20000 and an estimate of 3000, the balance must read
        // 17000 afterwards.
        assertEquals(before - estimate, balance(token))
    }

    @Test
    fun `an order above the balance is refused with code 1045 and an unknown order is not found`() {
        val token = signIn()
        // Six days of model-2 with delivery cost 21700, above the test user's 20000.
        val refused = call("POST", "orders", token, json = orderJson(6, "model-2"))
        assertEquals(400, refused.code)
        assertEquals(1045, error(refused).get("code").asInt)

        // A PUT on an unknown order id gives 404 with the NOT_FOUND code.
        val unknown = call("PUT", "orders/order-404/canceledByClient", token)
        assertEquals(404, unknown.code)
        assertEquals(Codes.NOT_FOUND, error(unknown).get("code").asInt)
    }

    @Test
    fun `a top-up charges the default card and adds the bonus of its tier`() {
        val token = signIn()
        val before = balance(token)

        assertEquals(200, call("GET", "payment/topUpBalance?amount=10000", token).code)

        // A top-up of 10000 adds a bonus of 1000, so the balance rises by 11000.
        assertEquals(before + 10000 + 1000, balance(token))
        val titles = call("GET", "users/me/transactions", token).body.getAsJsonArray("data").map { it.asJsonObject.get("title").asString }
        // The charge shows in the transaction titles with the default card's masked number.
        assertTrue(titles.toString(), titles.any { it.contains("411111******1111") })

        call("POST", "users/me/boundCards/card-1/unBind", token)
        call("POST", "users/me/boundCards/card-2/unBind", token)
        // With card-1 and card-2 unbound, a top-up of 500 is refused with the NO_CARD code.
        val noCard = call("GET", "payment/topUpBalance?amount=500", token)
        assertEquals(Codes.NO_CARD, error(noCard).get("code").asInt)
    }

    @Test
    fun `the bank form binds a card and ends on a success URL`() {
        val token = signIn()
        // bindCard answers with the address of the bank form.
        val formUrl = call("POST", "users/me/bindCard", token).body.getAsJsonObject("data").get("formUrl").asString

        val submit = Request.Builder().url(formUrl)
            .post(FormBody.Builder().add("pan", "5555555555554444").build()).build()
        // Posting a card number answers with a redirect, and its Location header holds the outcome
        // address.
        val location = http.newCall(submit).execute().use { it.header("Location")!! }

        assertTrue(location, location.contains("success"))
        val cards = call("GET", "users/me/boundCards", token).body.getAsJsonArray("data")
        // The new card appears masked, with only its first six and last four digits kept.
        assertTrue(cards.any { it.asJsonObject.get("maskedPan").asString == "555555******4444" })
    }

    @Test
    fun `the liveness review of the token's applicant is GREEN only once a selfie image came`() {
        // These calls go to the server root instead of /api/v2/ and send the X-Access-Token
        // header.
        fun kyc(method: String, path: String, body: RequestBody) = http.newCall(
            Request.Builder().url(api.removeSuffix("api/v2/") + path).method(method, body).header("X-Access-Token", "sdk-token").build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        fun review(id: String) = kyc("POST", "resources/applicants/$id/review/status/pending", "".toRequestBody())
            .getAsJsonObject("reviewResult").get("reviewAnswer").asString
        val id = kyc("PATCH", "resources/applicants", "{}".toRequestBody("application/json".toMediaType())).get("id").asString
        // A second PATCH returns the same id, because the applicant belongs to the token.
        assertEquals(id, kyc("PATCH", "resources/applicants", "{}".toRequestBody("application/json".toMediaType())).get("id").asString)
        // The review is RED before any selfie is uploaded.
        assertEquals("RED", review(id))

        // Uploading a document whose metadata part says SELFIE turns the review GREEN.
        kyc("POST", "resources/applicants/$id/info/idDoc", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("content", "selfie.jpg", byteArrayOf(1, 2, 3).toRequestBody())
            .addFormDataPart("metadata", """{"idDocType":"SELFIE"}""").build())

        assertEquals("GREEN", review(id))
    }
}

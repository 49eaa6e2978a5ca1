// Stands in for the services around the car-sharing API: the Regions v3 zones, liveness sessions,
// the bank's card-binding form, stored files (uploads, PDFs, pictures), Mindbox with its Azure
// notification hub, and the KYC applicant API (/resources/...). Part of the BackendStandIn server.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Registers on the given server the routes of the services around the car-sharing API, all backed
 * by the shared State: zones and liveness sessions, a card form that binds Luhn-valid numbers,
 * stored or generated files, driving directions, Mindbox events with notification-hub
 * installations, and KYC applicants. Nothing is routed until register runs. A Mindbox registration
 * records the key that a later installation PUT must be signed with. KYC documents, confirmations
 * and fixed info decide each required step's status and the review answer.
 */
class OtherRoutes(private val server: BackendStandIn) {
    private val state = server.state

    fun register() {
        regionsAndLiveness(); bank(); files(); directions(); mindbox(); kyc()
    }

    private fun ok(data: Any?): JsonObject = obj("status" to "success", "data" to json(data))

    private fun html(body: String, status: Int = 200) =
        Reply(status, "<html><body>$body</body></html>".toByteArray(), "text/html; charset=utf-8")

    private fun regionsAndLiveness() {
        server.route("GET", "/api/v3/regions/{action}") { c ->
            // "start" and "finish" (where a rent may start and end) are both the rent zone.
            val name = if (c.param("action") in listOf("start", "finish")) "rentZone" else c.param("action")
            val zone = state.data.getAsJsonObject("zones").get(name) ?: throw notFound("Зона ${c.param("action")}")
            ok(zone)
        }
        server.route("GET", "/api/v2/users/livenessSessions/{sessionId}") { c -> ok(obj("status" to session(c).str("status"))) }
        server.route("POST", "/api/v2/users/livenessSessions/{sessionId}/action") { c ->
            val session = session(c)
            val status = c.json.str("status") ?: throw ApiError(400, Codes.BAD_REQUEST, "Не указан статус")
            if (status !in listOf("success", "rejected", "error", "cancelled"))
                throw ApiError(400, Codes.BAD_REQUEST, "Неизвестный статус $status")
            session.addProperty("status", status)
            session.add("x_action", c.json)
            if (status == "success" && session.has("x_startRent")) state.startRent(state.orders.single { it.str("_id") == session.str("x_order") })
            Unit
        }
    }

    private fun session(c: Call): JsonObject =
        state.livenessSessions[c.param("sessionId")]?.takeIf { it.str("x_user") == c.user.str("_id") }
            ?: throw notFound("Сессия ${c.param("sessionId")}")

    // The bank's card form: a page that binds a card and ends on a "success" (or "fail") URL.
    private fun bank() {
        server.route("GET", "/bank/form/{id}", auth = false) { c ->
            formUser(c.param("id"))
            html(
                "<form method='post' action='/bank/form/${c.param("id")}'>" +
                    "<input name='pan' placeholder='Card number'/><input name='expiry' placeholder='MM/YY'/>" +
                    "<input name='cvc' placeholder='CVC'/><button type='submit'>Pay</button></form>"
            )
        }
        server.route("POST", "/bank/form/{id}", auth = false) { c ->
            val user = formUser(c.param("id"))
            val pan = (c.form["pan"] ?: "").filter { it.isDigit() }
            val target = if (pan.length in 16..19 && luhn(pan)) {
                val cards = state.cards(user)
                cards.add(obj("bindingId" to state.nextId("card"), "default" to (cards.size() == 0),
                    "maskedPan" to pan.take(6) + "******" + pan.takeLast(4)))
                user.remove("x_form")
                "/bank/success?form=${c.param("id")}"
            } else "/bank/fail?form=${c.param("id")}"
            Reply(302, ByteArray(0), "text/html", mapOf("Location" to server.baseUrl + target))
        }
        server.route("GET", "/bank/success", auth = false) { _ -> html("Card bound") }
        server.route("GET", "/bank/fail", auth = false) { _ -> html("Card declined") }
    }

    private fun formUser(id: String) = state.users.firstOrNull { it.str("x_form") == id } ?: throw notFound("Форма $id")

    private fun luhn(pan: String): Boolean =
        pan.reversed().mapIndexed { i, ch ->
            val d = ch - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0

    private fun files() {
        server.route("GET", "/files/{name}", auth = false) { c ->
            val name = c.param("name")
            state.files[name]?.let { (type, bytes) -> return@route Reply(200, bytes, type) }
            when {
                name.endsWith(".pdf") -> Reply(200, Pdf.make(name.removeSuffix(".pdf")), "application/pdf")
                name.endsWith(".png") -> Reply(200, Images.png(name), "image/png")
                else -> throw notFound("Файл $name")
            }
        }
    }

    /** A straight route in ten steps, its length by the haversine formula, driven at 30 km/h. */
    private fun directions() {
        // The real Directions API follows roads and needs a key. Here no key is read, and any
        // origin and destination give a straight line split into ten equal steps.
        server.route("GET", "/maps/api/directions/json", auth = false) { c ->
            fun point(name: String) = c.query(name).split(',').map { it.trim().toDouble() }
            val (lat1, lng1) = point("origin")
            val (lat2, lng2) = point("destination")
            val points = (0..10).map { i -> lat1 + (lat2 - lat1) * i / 10 to lng1 + (lng2 - lng1) * i / 10 }
            val steps = points.zipWithNext().map { (a, b) ->
                val m = meters(a, b)
                obj("start_location" to obj("lat" to a.first, "lng" to a.second), "end_location" to obj("lat" to b.first, "lng" to b.second),
                    "distance" to obj("text" to "$m м", "value" to m))
            }
            val total = steps.sumOf { it.getAsJsonObject("distance").get("value").asInt }
            val seconds = total / (30_000 / 3600)
            obj("routes" to listOf(obj("legs" to listOf(obj(
                "steps" to steps, "distance" to obj("text" to "${"%.1f".format(total / 1000.0)} км", "value" to total),
                "duration" to obj("text" to "${seconds / 60} мин", "value" to seconds))))))
        }
    }

    private fun meters(a: Pair<Double, Double>, b: Pair<Double, Double>): Int {
        val r = 6_371_000.0
        val dLat = Math.toRadians(b.first - a.first)
        val dLng = Math.toRadians(b.second - a.second)
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(a.first)) * Math.cos(Math.toRadians(b.first)) * Math.sin(dLng / 2).let { it * it }
        return (2 * r * Math.asin(Math.sqrt(h))).toInt()
    }

    // Mindbox and the notification hub ----------------------------------------------------------

    private fun mindbox() {
        server.route("POST", "/v3/operations/async", auth = false) { c ->
            if (c.headers["authorization"]?.startsWith("Mindbox secretKey=") != true)
                throw ApiError(401, Codes.UNAUTHORIZED, "Нет ключа Mindbox")
            state.mindboxEvents += obj(
                "operation" to c.query("operation"), "endpointId" to c.query("endpointId"),
                "deviceUUID" to c.query("deviceUUID"), "body" to c.json
            )
            obj("status" to "Success")
        }
        server.route("POST", "/v3/mobile-push/register", auth = false) { c ->
            val endpoint = c.query("endpointId")
            val key = Base64.getEncoder().encodeToString(endpoint.toByteArray())
            val installation = UUID.randomUUID().toString()
            state.mindboxEvents += obj("operation" to "register", "endpointId" to endpoint, "installationId" to installation, "x_key" to key)
            obj(
                "installationId" to installation, "hubName" to "standin-hub",
                "connectionString" to "Endpoint=sb://standin.servicebus.windows.net/;" +
                    "SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=$key"
            )
        }
        server.route("POST", "/v3/mobile-push/click", auth = false) { c ->
            val click = c.json.objOrNull("click") ?: throw ApiError(400, Codes.BAD_REQUEST, "Нет click")
            click.str("messageUniqueKey") ?: throw ApiError(400, Codes.BAD_REQUEST, "Нет messageUniqueKey")
            state.mindboxEvents += obj("operation" to "click", "endpointId" to c.query("endpointId"), "body" to click)
            obj("status" to "Success")
        }
        server.route("PUT", "/{notificationHub}/installations/{id}", auth = false) { c ->
            val register = state.mindboxEvents.lastOrNull {
                it.str("operation") == "register" && it.str("installationId") == c.param("id")
            } ?: throw notFound("Установка ${c.param("id")}")
            checkSas(c, register.str("x_key")!!)
            state.mindboxEvents += obj("operation" to "installation", "hub" to c.param("notificationHub"), "body" to c.json)
            Unit
        }
    }

    /** Checks the SharedAccessSignature: HMAC-SHA256 of "encoded sr\nse" with the hub's key. */
    private fun checkSas(c: Call, key: String) {
        val header = c.headers["authorization"]?.removePrefix("SharedAccessSignature ")
            ?: throw ApiError(401, Codes.UNAUTHORIZED, "Нет подписи")
        // Azure Notification Hubs picks the key by the token's skn field. This stub ignores skn
        // and always checks against the key made at registration.
        val parts = header.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val sr = URLDecoder.decode(parts["sr"] ?: "", "UTF-8")
        val se = parts["se"] ?: ""
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        val expected = Base64.getEncoder().encodeToString(mac.doFinal("${URLEncoder.encode(sr, "UTF-8")}\n$se".toByteArray()))
        val valid = URLDecoder.decode(parts["sig"] ?: "", "UTF-8") == expected &&
            sr.contains("/${c.param("notificationHub")}/installations/${c.param("id")}") &&
            (se.toLongOrNull() ?: 0) > System.currentTimeMillis() / 1000
        if (!valid) throw ApiError(401, Codes.UNAUTHORIZED, "Неверная подпись")
    }

    // KYC applicant API -------------------------------------------------------------------------

    private val applicants get() = state.applicants
    private val applicantOfToken = mutableMapOf<String, String>()

    private fun applicant(c: Call): JsonObject = applicants[c.param("applicantId")] ?: throw notFound("Заявитель ${c.param("applicantId")}")

    private fun kyc() {
        for (method in listOf("POST", "PUT", "PATCH")) server.route(method, "/resources/applicants", auth = false) { c -> createApplicant(c) }
        for (method in listOf("POST", "PUT", "PATCH")) server.route(method, "/resources/applicants/{applicantId}/fixedInfo", auth = false) { c -> fixedInfo(c) }
        server.route("GET", "/resources/applicants/{applicantId}/requiredIdDocsStatus", auth = false) { c ->
            val applicant = applicant(c)
            obj(*applicant.getAsJsonObject("requiredIdDocs").list("docSets").map { set ->
                set.str("idDocSetType")!! to docStatus(applicant, set)
            }.toTypedArray())
        }
        server.route("POST", "/resources/applicants/{applicantId}/info/idDoc", auth = false) { c ->
            val applicant = applicant(c)
            val (_, bytes) = Multipart.firstFile(c.contentType, c.body) ?: throw ApiError(400, Codes.BAD_REQUEST, "Нет файла")
            val metadata = Multipart.field(c.contentType, c.body, "metadata")?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
            val imageId = applicant.getAsJsonArray("x_docs").size() + 1
            // A document type (a passport, say) belongs to the applicant's step that lists it.
            val set = applicant.getAsJsonObject("requiredIdDocs").list("docSets")
                .firstOrNull { it.getAsJsonArray("types")?.contains(metadata.get("idDocType")) == true }?.str("idDocSetType")
            val doc = obj("idDocType" to metadata.str("idDocType"), "country" to metadata.str("country"),
                "idDocSetType" to (c.query["idDocSetType"] ?: metadata.str("idDocSetType") ?: set ?: metadata.str("idDocType")), "imageId" to imageId, "size" to bytes.size)
            applicant.getAsJsonArray("x_docs").add(doc)
            Reply(200, server.gson.toJson(doc).toByteArray(), "application/json", mapOf("X-Image-Id" to imageId.toString()))
        }
        server.route("POST", "/resources/applicants/{applicantId}/info/mrtd", auth = false) { c ->
            applicant(c).add("mrtd", c.json)
            obj("ok" to 1, "description" to "", "code" to null, "correlationId" to UUID.randomUUID().toString())
        }
        server.route("GET", "/resources/questionnaires/-;id={questionnaireId}/one", auth = false) { c ->
            state.data.getAsJsonObject("questionnaires").get(c.param("questionnaireId")) ?: throw notFound("Анкета ${c.param("questionnaireId")}")
        }
        server.route("POST", "/resources/applicants/{applicantId}/identifierConfirmation/-/request", auth = false) { c ->
            val applicant = applicant(c)
            val identifier = c.json.str("identifier") ?: c.json.str("email") ?: c.json.str("phone")
                ?: throw ApiError(400, Codes.BAD_REQUEST, "Не указан идентификатор")
            val type = c.json.str("identifierType") ?: if ("@" in identifier) "email" else "phone"
            val code = state.randomDigits(6)
            println("KYC code to $identifier: $code")
            val confirmation = obj(
                "id" to state.nextId("confirmation"), "createdAt" to now().toString(), "identifier" to identifier,
                "identifierType" to type, "targetType" to "applicant", "status" to "pending",
                "targetId" to applicant.str("id"), "verificationCodeLength" to 6, "timeToResendInSec" to 30L, "x_code" to code
            )
            applicant.array("x_confirmations").add(confirmation)
            state.sentCodes[identifier] = code
            confirmation.view()
        }
        server.route("POST", "/resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify", auth = false) { c ->
            val confirmation = applicant(c).list("x_confirmations").firstOrNull { it.str("id") == c.param("verificationId") }
                ?: throw notFound("Подтверждение ${c.param("verificationId")}")
            confirmation.addProperty("status", if (c.query("code") == confirmation.str("x_code")) "verified" else "retry")
            confirmation.view()
        }
        // The review completes as soon as it is asked for: GREEN when the last SELFIE document is
        // non-empty, otherwise RED. A real KYC review does not answer at once.
        server.route("POST", "/resources/applicants/{applicantId}/review/status/pending", auth = false) { c ->
            val applicant = applicant(c)
            val selfie = applicant.list("x_docs").lastOrNull { it.str("idDocSetType") == "SELFIE" }
            val answer = if (selfie != null && selfie.int("size") > 0) "GREEN" else "RED"
            applicant.add("review", obj("reviewStatus" to "completed", "createDate" to now().toString(),
                "reviewResult" to obj("reviewAnswer" to answer, "actionId" to state.nextId("action"))))
            applicant.getAsJsonObject("review")
        }
        server.route("DELETE", "/resources/inspections/{inspectionId}/resources/{imageId}", auth = false) { c ->
            val docs = (applicants[c.param("inspectionId")] ?: throw notFound("Проверка ${c.param("inspectionId")}"))
                .getAsJsonArray("x_docs")
            val doc = docs.firstOrNull { it.asJsonObject.int("imageId").toString() == c.param("imageId") }
                ?: throw notFound("Изображение ${c.param("imageId")}")
            docs.remove(doc)
            Unit
        }
    }

    private fun createApplicant(c: Call): JsonObject {
        val body = c.json
        val token = c.headers["x-access-token"]
        val id = body.str("id") ?: body.str("applicantId") ?: token?.let { applicantOfToken[it] }
        // A test may put the fields a new applicant starts with under data.json's "applicant".
        val applicant = id?.let { applicants[it] } ?: obj(
            "id" to (id ?: state.nextId("applicant")), "createdAt" to now().toString(), "info" to JsonObject(),
            "fixedInfo" to JsonObject(), "questionnaires" to JsonArray(),
            "review" to obj("reviewStatus" to "init"), "requiredIdDocs" to state.data.get("requiredIdDocs").deepCopy(),
            "x_docs" to JsonArray()
        ).apply { state.data.getAsJsonObject("applicant")?.entrySet()?.forEach { (k, v) -> add(k, v.deepCopy()) } }.also { applicants[it.str("id")!!] = it; token?.let { t -> applicantOfToken[t] = it.str("id")!! } }
        body.getAsJsonArray("questionnaires")?.forEach { applicant.getAsJsonArray("questionnaires").add(it) }
        body.entrySet().filter { it.key !in listOf("id", "applicantId", "questionnaires") }
            .forEach { (k, v) -> (if (k in listOf("email", "phone", "metadata")) applicant else applicant.getAsJsonObject("info")).add(k, v) }
        return applicant.view()
    }

    /** A required step's status: null until something is sent for it, then its review answer. */
    private fun docStatus(applicant: JsonObject, set: JsonObject): JsonObject? {
        val type = set.str("idDocSetType")!!
        val done = when (type) {
            "EMAIL_VERIFICATION", "PHONE_VERIFICATION" -> applicant.list("x_confirmations")
                .any { it.str("identifierType") == type.substringBefore('_').lowercase() && it.str("status") == "verified" }
            "APPLICANT_DATA" -> set.list("fields").filter { it.bool("required") }
                .all { applicant.getAsJsonObject("fixedInfo").str(it.str("name")!!) != null }
            "QUESTIONNAIRE" -> applicant.list("questionnaires").any { set.str("questionnaireDefId") in listOf(null, it.str("id")) }
            else -> null
        }
        if (done != null) return if (done) obj("reviewResult" to obj("reviewAnswer" to "GREEN", "moderationComment" to null)) else null
        val docs = applicant.list("x_docs").filter { it.str("idDocSetType") == type }.ifEmpty { return null }
        val empty = docs.any { it.int("size") == 0 }
        return obj("reviewResult" to obj("reviewAnswer" to if (empty) "RED" else "GREEN", "moderationComment" to if (empty) "Пустое изображение" else null),
            "imageIds" to docs.map { it.int("imageId") }, "country" to docs.last().str("country"))
    }

    private fun fixedInfo(c: Call): JsonObject {
        val applicant = applicant(c)
        c.json.entrySet().forEach { (k, v) -> applicant.getAsJsonObject("fixedInfo").add(k, v) }
        c.query["unsetFields"]?.split(',')?.forEach { applicant.getAsJsonObject("fixedInfo").remove(it.trim()) }
        return applicant.getAsJsonObject("fixedInfo")
    }
}

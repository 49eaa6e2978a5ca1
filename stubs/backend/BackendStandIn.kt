// Stands in for the car-sharing backend that the app reaches over HTTP (REST API v2 and the
// Regions v3 path, liveness sessions, the bank's card form, Mindbox and the KYC applicant API).
// The real service commands cars, takes payments and signs users in; this plain server keeps its
// state in memory, starts from stubs/backend/data.json and computes each answer from that state
// and the request.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant

/** An answer that is not a JSON 200: a status, a content type and bytes. */
class Reply(
    val status: Int,
    val body: ByteArray,
    val type: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap()
)

/** Sent as the error body that the app's ErrorResponse / CaptchaErrorResponse read. */
class ApiError(val status: Int, val code: Int, message: String, val meta: JsonObject? = null) :
    RuntimeException(message)

/** One request, with its path parameters, query, form fields and body. */
class Call(
    val method: String,
    val headers: Map<String, String>,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val contentType: String,
    val body: ByteArray
) {
    lateinit var user: JsonObject

    val form: Map<String, String> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseQuery(String(body)) else emptyMap()
    }

    val json: JsonObject by lazy {
        val text = String(body)
        try {
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw ApiError(400, Codes.BAD_REQUEST, "Некорректное тело запроса")
        }
    }

    fun param(name: String): String = params.getValue(name)

    fun query(name: String): String =
        query[name] ?: throw ApiError(400, Codes.BAD_REQUEST, "Не указан параметр $name")

    fun form(name: String): String =
        form[name] ?: throw ApiError(400, Codes.BAD_REQUEST, "Не указано поле $name")
}

/** Error codes of the stand-in; 1045 and 3001-3004 are the ones the app's code tells apart. */
object Codes {
    const val UNAUTHORIZED = 1001
    const val WRONG_CODE = 1002
    const val CODE_NOT_SENT = 1003
    const val BAD_PHONE = 1004
    const val BAD_REQUEST = 1400
    const val NOT_FOUND = 1404
    const val BAD_DATES = 1010
    const val OUT_OF_PACKAGE = 1011
    const val WRONG_STATUS = 1020
    const val CAR_NOT_ACCEPTED = 1021
    const val OUTSIDE_END_ZONE = 1030
    const val NO_FREE_CARS = 1040
    const val LOW_BALANCE = 1045
    const val NO_CARD = 1046
    const val UNKNOWN_PROMO = 1050
    const val OUTSIDE_DELIVERY_ZONE = 1060
    const val WRONG_STEP = 1070
    const val CAPTCHA_INVALID = 3001
    const val CAPTCHA_ATTEMPTS = 3002
    const val CAPTCHA_NOT_FOUND = 3003
    const val CAPTCHA_EXPIRED = 3004
}

private class Route(
    val method: String,
    val regex: Regex,
    val names: List<String>,
    val auth: Boolean,
    val handler: (Call) -> Any?
)

/**
 * The server. start(0) binds a free loopback port and returns the base URL; the app's API base
 * URLs are that URL plus "/api/v2/" and "/api/v3/", Mindbox's is the URL itself. Test code reads
 * the code "sent" to a phone with [sentCode] (it is also printed, as an SMS log).
 */
class BackendStandIn(data: JsonObject = loadData()) {
    internal val gson = GsonBuilder().serializeNulls().create()
    internal val state = State(data)
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    var baseUrl: String = ""
        private set

    init {
        CarSharingRoutes(this).register()
        OtherRoutes(this).register()
    }

    /** Starts on 127.0.0.1:[port] (0 picks a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> serve(exchange) }
        s.executor = null
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last code sent to [phone] by auth/sendVerificationCode, or null. */
    fun sentCode(phone: String): String? = synchronized(this) { state.sentCodes[phone] }

    /** The code of the last captcha made for [phone], or null. */
    fun captchaCode(phone: String): String? = synchronized(this) { state.captchas[phone]?.code }

    internal fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> Any?) {
        val names = mutableListOf<String>()
        val pattern = StringBuilder()
        var rest = path
        while (true) {
            val open = rest.indexOf('{')
            if (open < 0) {
                pattern.append(Regex.escape(rest)); break
            }
            val close = rest.indexOf('}', open)
            if (open > 0) pattern.append(Regex.escape(rest.substring(0, open)))
            names += rest.substring(open + 1, close)
            pattern.append("([^/]+)")
            rest = rest.substring(close + 1)
        }
        routes += Route(method, Regex(pattern.toString()), names, auth, handler)
    }

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { dispatch(exchange) }
        } catch (e: ApiError) {
            errorReply(e)
        } catch (e: Exception) {
            errorReply(ApiError(500, 1500, e.toString()))
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val rawPath = exchange.requestURI.rawPath.replace(Regex("/{2,}"), "/")
        val method = exchange.requestMethod
        val matches = routes.mapNotNull { r -> r.regex.matchEntire(rawPath)?.let { r to it } }
        if (matches.isEmpty()) throw ApiError(404, Codes.NOT_FOUND, "Нет такого пути: $rawPath")
        val (route, match) = matches.firstOrNull { it.first.method == method }
            ?: throw ApiError(405, Codes.BAD_REQUEST, "Метод $method не поддерживается для $rawPath")
        val params = route.names.zip(match.groupValues.drop(1)).associate { (k, v) -> k to decode(v) }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val call = Call(
            method, headers, params, parseQuery(exchange.requestURI.rawQuery ?: ""),
            headers["content-type"] ?: "", exchange.requestBody.readBytes()
        )
        if (route.auth) call.user = state.userByToken(headers["authorization"])
        return when (val result = route.handler(call)) {
            is Reply -> result
            is JsonElement -> Reply(200, gson.toJson(result).toByteArray())
            null, is Unit -> Reply(200, "{}".toByteArray())
            else -> Reply(200, gson.toJson(result).toByteArray())
        }
    }

    private fun errorReply(e: ApiError): Reply {
        val error = obj("message" to e.message, "status" to e.status, "code" to e.code)
        if (e.meta != null) error.add("meta", e.meta)
        return Reply(e.status, gson.toJson(obj("error" to error)).toByteArray())
    }

    /** A relative "/files/..." URL of the data made absolute against this server. */
    internal fun abs(url: String?): String? = if (url != null && url.startsWith("/")) baseUrl + url else url

    companion object {
        /** Reads backend/data.json from the class path, else stubs/backend/data.json (or -Dbackend.data). */
        fun loadData(): JsonObject {
            val text = BackendStandIn::class.java.getResource("/backend/data.json")?.readText()
                ?: File(System.getProperty("backend.data", "stubs/backend/data.json")).readText()
            return JsonParser.parseString(text).asJsonObject
        }

        /** Runs the stand-in as a program: `BackendStandIn [port]` (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = BackendStandIn()
            val url = standIn.start(args.firstOrNull()?.toInt() ?: 8080)
            println("Backend stand-in on $url (API $url/api/v2/, regions $url/api/v3/)")
            Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
            Thread.currentThread().join()
        }
    }
}

internal fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

internal fun parseQuery(q: String): Map<String, String> =
    q.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
        else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }

/** Builds a JsonObject from pairs; values may be JSON, strings, numbers, booleans, lists or null. */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().apply { pairs.forEach { (k, v) -> add(k, json(v)) } }

internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().apply { v.forEach { add(json(it)) } }
    else -> throw IllegalArgumentException(v.toString())
}

internal fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
internal fun JsonObject.int(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
internal fun JsonObject.bool(k: String): Boolean = get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
internal fun JsonObject.objOrNull(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.list(k: String): List<JsonObject> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
internal fun JsonObject.array(k: String): JsonArray =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }

/** A copy without the stand-in's own bookkeeping keys (those starting with "x_"), at any depth. */
internal fun JsonObject.view(): JsonObject = deepCopy().also { strip(it) }

private fun strip(e: JsonElement) {
    when {
        e.isJsonObject -> e.asJsonObject.let { o ->
            o.keySet().filter { it.startsWith("x_") }.forEach { o.remove(it) }
            o.entrySet().forEach { strip(it.value) }
        }
        e.isJsonArray -> e.asJsonArray.forEach { strip(it) }
    }
}

internal fun now(): Instant = Instant.now()

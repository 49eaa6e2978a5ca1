// Stands in for the car-sharing backend's storage (users, cars, orders, money); part of the
// BackendStandIn server. Everything lives in memory and starts from stubs/backend/data.json.
package backend

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.random.Random

class Captcha(val code: String, val expires: Instant, var attempts: Int = 0)

class State(val data: JsonObject) {
    val currency: String = data.str("currency") ?: "RUB"
    val users: MutableList<JsonObject> = data.list("users").toMutableList()
    val cars: List<JsonObject> = data.list("cars")
    val models: List<JsonObject> = data.list("models")
    val packages: List<JsonObject> = data.list("packages")
    val categories: List<JsonObject> = data.list("categories")
    val documents: List<JsonObject> = data.list("documents")
    val prices: JsonObject = data.getAsJsonObject("prices")

    val tokens = mutableMapOf<String, String>()
    val sentCodes = mutableMapOf<String, String>()
    val captchas = mutableMapOf<String, Captcha>()
    val orders: MutableList<JsonObject> = data.list("orders").toMutableList()
    val files = mutableMapOf<String, Pair<String, ByteArray>>()
    val multidriverRequests = mutableListOf<JsonObject>()
    val livenessSessions = mutableMapOf<String, JsonObject>()
    val applicants = mutableMapOf<String, JsonObject>()
    val feedbacks = mutableListOf<JsonObject>()
    val mindboxEvents: MutableList<JsonObject> = java.util.concurrent.CopyOnWriteArrayList()
    /** New ids are numbered above those of data.json (user-1, car-3, ...), so none is given twice. */
    private var seq = Regex("\"[a-z]+-(\\d+)\"").findAll(data.toString()).maxOfOrNull { it.groupValues[1].toInt() } ?: 0

    fun nextId(prefix: String): String = "$prefix-${++seq}"

    fun randomDigits(n: Int): String = (1..n).joinToString("") { Random.nextInt(10).toString() }

    fun userByToken(header: String?): JsonObject {
        val id = header?.removePrefix("Bearer")?.trim()?.let { tokens[it] }
            ?: throw ApiError(401, Codes.UNAUTHORIZED, "Требуется авторизация")
        return users.first { it.str("_id") == id }
    }

    fun userByPhone(phone: String): JsonObject? = users.firstOrNull { it.str("phone") == phone }

    fun model(id: String): JsonObject = models.firstOrNull { it.str("_id") == id } ?: throw notFound("Модель $id")
    fun car(id: String): JsonObject = cars.firstOrNull { it.str("_id") == id } ?: throw notFound("Автомобиль $id")
    fun pkg(id: String): JsonObject = packages.firstOrNull { it.str("_id") == id } ?: throw notFound("Пакет $id")

    fun order(user: JsonObject, id: String): JsonObject =
        orders.firstOrNull { it.str("_id") == id && it.str("x_user") == user.str("_id") }
            ?: throw notFound("Заказ $id")

    fun userOrders(user: JsonObject): List<JsonObject> = orders.filter { it.str("x_user") == user.str("_id") }

    // Money -----------------------------------------------------------------------------------

    fun balance(user: JsonObject): Int = user.getAsJsonObject("balance").int("amount")

    /** Adds [amount] (negative for a charge) to the balance and records a transaction. */
    fun addMoney(user: JsonObject, amount: Int, title: String) {
        val balance = user.getAsJsonObject("balance")
        balance.addProperty("amount", balance.int("amount") + amount)
        val id = nextId("receipt")
        user.array("x_transactions").add(
            obj(
                "currency" to currency, "date" to now().toString(), "title" to title,
                "value" to amount.toString(), "url" to "/files/$id.pdf"
            )
        )
    }

    /** Takes [amount] from the balance; a balance below it is error 1045. */
    fun charge(user: JsonObject, amount: Int, title: String) {
        if (amount <= 0) return
        if (balance(user) < amount) throw ApiError(400, Codes.LOW_BALANCE, "Недостаточно средств на балансе")
        addMoney(user, -amount, title)
    }

    fun cards(user: JsonObject) = user.array("cards")

    fun defaultCard(user: JsonObject): JsonObject? = user.list("cards").firstOrNull { it.bool("default") }

    // Cars and orders -------------------------------------------------------------------------

    fun isActive(order: JsonObject): Boolean = order.str("status") in ACTIVE

    fun busy(carId: String, start: Instant, end: Instant, except: JsonObject? = null): Boolean =
        orders.any {
            it !== except && isActive(it) && it.str("x_car") == carId &&
                time(it.getAsJsonObject("schedule").str("start")) < end &&
                time(it.getAsJsonObject("schedule").str("end")) > start
        }

    fun freeCar(modelId: String, start: Instant, end: Instant, except: JsonObject? = null): JsonObject? =
        cars.firstOrNull { it.str("manufacturer") == modelId && !busy(it.str("_id")!!, start, end, except) }

    /** Moves an order on as time passes: a booked car is delivered once its rent starts. */
    fun refresh(order: JsonObject) {
        if (order.str("status") in listOf("NEW", "ASSIGNED") &&
            time(order.getAsJsonObject("schedule").str("start")) <= now()
        ) {
            order.addProperty("status", "DELIVERED")
            order.addProperty("carAcceptance", "NEED_TO_ACCEPT")
            order.addProperty("transferAcceptanceUrl", "/files/transfer-${order.str("_id")}.pdf")
        }
    }

    /** Starts the rent of the delivered [order], which asks for a selfie. */
    fun startRent(order: JsonObject) {
        order.addProperty("status", "IN_RENT")
        order.addProperty("actualStart", now().toString())
        order.add("selfieRequest", obj("_id" to nextId("selfie"), "status" to "PENDING"))
    }

    /** Cancelling within a day of the start costs the delivery price (or a day of rent). */
    fun cancellationPenalty(order: JsonObject): Int {
        val start = time(order.getAsJsonObject("schedule").str("start"))
        if (now() < start.minusSeconds(DAY)) return 0
        return if (order.str("x_deliveryType") == "DELIVERY") deliveryPrice(order) else order.int("x_perDay")
    }

    /** Delivery to a place in the city centre costs the base price, elsewhere more. */
    fun deliveryPrice(latitude: Double, longitude: Double): Int =
        prices.int(if (inZone("centre", latitude, longitude)) "delivery" else "deliveryOutsideCentre")

    /** What the order's delivery was charged. */
    fun deliveryPrice(order: JsonObject): Int = order.getAsJsonObject("deliveryPrice").str("amount")!!.toInt()

    fun inZone(name: String, latitude: Double, longitude: Double): Boolean = zoneAt(name, latitude, longitude) != null

    /** The feature of zone [name] in the data file whose polygon holds the point (ray casting). */
    fun zoneAt(name: String, latitude: Double, longitude: Double): JsonObject? {
        val zone = data.getAsJsonObject("zones").objOrNull(name) ?: return null
        return zone.list("features").firstOrNull { feature ->
            val ring = feature.getAsJsonObject("geometry").getAsJsonArray("coordinates")[0].asJsonArray
                .map { it.asJsonArray[0].asDouble to it.asJsonArray[1].asDouble }
            var inside = false
            for (i in ring.indices) {
                val (x1, y1) = ring[i]
                val (x2, y2) = ring[(i + ring.size - 1) % ring.size]
                if ((y1 > latitude) != (y2 > latitude) &&
                    longitude < (x2 - x1) * (latitude - y1) / (y2 - y1) + x1
                ) inside = !inside
            }
            inside
        }
    }

    companion object {
        const val DAY = 24 * 3600L
        val ACTIVE = listOf("NEW", "ASSIGNED", "DELIVERED", "IN_RENT", "CONFLICTED", "EXTENDED")
    }
}

fun notFound(what: String) = ApiError(404, Codes.NOT_FOUND, "$what не найден")

/** ISO-8601 date-time with offset or Z, or a plain date (midnight UTC). */
fun time(s: String?): Instant {
    if (s == null) throw ApiError(400, Codes.BAD_REQUEST, "Не указана дата")
    return try {
        OffsetDateTime.parse(s).toInstant()
    } catch (e: Exception) {
        try {
            LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC)
        } catch (e: Exception) {
            throw ApiError(400, Codes.BAD_DATES, "Неверная дата: $s")
        }
    }
}

/** An instant as the backend writes an order's schedule: UTC with milliseconds, e.g. 2026-01-10T09:00:00.000Z. */
fun iso(t: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(t)

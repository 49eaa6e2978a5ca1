// Stands in for the car-sharing backend's REST API v2 (the paths CarSharingApi and RegistrationApi
// declare): sign-in by SMS code, user state, catalogue, orders, car control, parking and money.
// Part of the BackendStandIn server; every answer is computed from its State and the request.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.ceil

class CarSharingRoutes(private val server: BackendStandIn) {
    private val state = server.state
    private val v2 = "/api/v2/"
    private val currency = state.currency

    fun register() {
        state.users.filter { !it.has("x_step") }.forEach {
            it.addProperty("x_step", if (it.str("status") == "ON_CONFIRMATION") 0 else steps.lastIndex)
        }
        auth(); user(); catalogue(); orders(); services(); car(); money(); registration(); other()
    }

    private fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> Any?) =
        server.route(method, v2 + path, auth, handler)

    private fun ok(data: Any?): JsonObject = obj("status" to "success", "data" to json(data))

    private fun bad(message: String, code: Int = Codes.BAD_REQUEST) = ApiError(400, code, message)

    // Auth --------------------------------------------------------------------------------------

    private fun auth() {
        route("POST", "auth/sendVerificationCode", auth = false) { c ->
            val phone = c.form("phone")
            if (!phone.matches(Regex("7\\d{10}"))) throw bad("Неверный номер телефона", Codes.BAD_PHONE)
            val captcha = c.form["captchaCode"]
            if (captcha != null) {
                checkCaptcha(phone, captcha)
                codeRequests.remove(phone)
            } else if (codeRequests.getOrPut(phone) { mutableListOf() }
                    .apply { removeAll { it < now().minusSeconds(600) }; add(now()) }.size >= 3
            ) throw ApiError(400, Codes.CAPTCHA_NOT_FOUND, "Нужно ввести код с картинки")
            val code = state.randomDigits(4)
            state.sentCodes[phone] = code
            println("SMS to $phone: code $code")
            ok(null)
        }
        route("GET", "captcha/{phone}", auth = false) { c ->
            val phone = c.param("phone")
            val code = state.randomDigits(4)
            state.captchas[phone] = Captcha(code, now().plusSeconds(300))
            println("Captcha for $phone: $code")
            ok(obj("image" to Images.captchaBase64(code)))
        }
        route("POST", "auth/verifyCode", auth = false) { c ->
            val phone = c.form("phone")
            val sent = state.sentCodes[phone] ?: throw bad("Код не запрашивался", Codes.CODE_NOT_SENT)
            if (c.form("verificationCode") != sent) throw bad("Неверный код", Codes.WRONG_CODE)
            state.sentCodes.remove(phone)
            val user = state.userByPhone(phone) ?: newUser(phone)
            val token = java.util.UUID.randomUUID().toString()
            state.tokens[token] = user.str("_id")!!
            obj("authToken" to obj("accessToken" to token), "data" to obj("status" to user.str("status")))
        }
        route("GET", "auth/checkApiUpdates", auth = false) { c ->
            // No update due is told by a null, which lets the app go on to the saved session.
            val update = appUpdate(c.query("appVersion"))
            ok(obj("shouldUserUpdateApp" to update.takeIf { it.bool("versionUpdate") }))
        }
        route("POST", "users/registerDevice") { c ->
            c.user.add("x_device", obj(*c.form.map { it.key to it.value }.toTypedArray()))
            ok(null)
        }
        route("POST", "users/me/logout") { c ->
            state.tokens.remove(c.headers["authorization"]!!.removePrefix("Bearer").trim())
            Unit
        }
    }

    /** The times of each phone's code requests: from the third within ten minutes a solved captcha is due. */
    private val codeRequests = mutableMapOf<String, MutableList<Instant>>()

    private fun checkCaptcha(phone: String, code: String) {
        val captcha = state.captchas[phone] ?: throw ApiError(400, Codes.CAPTCHA_NOT_FOUND, "Капча не найдена")
        if (now() > captcha.expires) throw ApiError(400, Codes.CAPTCHA_EXPIRED, "Капча устарела")
        if (captcha.attempts >= 3) {
            val left = Duration.between(now(), captcha.expires).seconds
            throw ApiError(429, Codes.CAPTCHA_ATTEMPTS, "Превышено число попыток", obj("remainingSeconds" to left))
        }
        if (captcha.code != code) {
            captcha.attempts++
            throw ApiError(400, Codes.CAPTCHA_INVALID, "Неверная капча")
        }
        state.captchas.remove(phone)
    }

    /** A phone not yet known signs up: a user on confirmation who goes through the chat bot. */
    private fun newUser(phone: String): JsonObject {
        val user = obj(
            "_id" to state.nextId("user"), "phone" to phone, "status" to "ON_CONFIRMATION", "email" to "",
            "company" to null, "businessType" to "B2C", "companyTitle" to null, "companyActualBalance" to null,
            "PDPAgreement" to obj("confirmed" to false, "type" to "PERSONAL_DATA_PROCESSING_AGREEMENT"),
            "termsOfUse" to obj("confirmed" to false, "type" to "TERMS_OF_USE", "version" to 1),
            "profile" to obj("name" to "", "picture" to ""),
            "balance" to obj("amount" to 0, "currency" to currency),
            "features" to listOf("WASHING", "PARKING", "UNLIMITED_MILEAGE", "CAR_REPLACE"),
            "allowedAreas" to listOf("MOSCOW"), "isFTR" to true, "cards" to JsonArray(), "fines" to JsonArray(),
            "x_step" to 0
        )
        state.users += user
        return user
    }

    // User --------------------------------------------------------------------------------------

    private fun userView(user: JsonObject): JsonObject {
        val v = user.view()
        listOf("cards", "fines", "isFTR").forEach { v.remove(it) }
        v.add("shouldUserUpdateApp", appUpdate(user.objOrNull("x_device")?.str("appVersion")))
        return v
    }

    /** Whether [version] (the app's, as sent by registerDevice or checkApiUpdates) is behind the data file's. */
    private fun appUpdate(version: String?): JsonObject {
        val app = state.data.getAsJsonObject("app")
        return obj(
            "versionUpdate" to (version != null && compareVersions(version, app.str("latestVersion")!!) < 0),
            "force" to (version != null && compareVersions(version, app.str("minVersion")!!) < 0)
        )
    }

    private fun user() {
        route("GET", "users/me") { c -> ok(userView(c.user)) }
        route("POST", "users/me") { c ->
            val body = c.json
            body.str("businessType")?.let {
                if (it !in listOf("B2B", "B2C")) throw bad("Неизвестный тип: $it")
                c.user.addProperty("businessType", it)
            }
            body.str("email")?.let {
                if (!it.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw bad("Некорректный e-mail")
                c.user.addProperty("email", it)
            }
            ok(userView(c.user))
        }
        route("GET", "users/me/state") { c ->
            val orders = activeOrders(c.user)
            val invites = state.multidriverRequests.filter {
                it.str("phone") == c.user.str("phone") && it.str("x_status") == "NEW"
            }.map { inviteView(it) }
            ok(
                obj(
                    "orders" to orders, "user" to userView(c.user), "incomingMultdriverRequests" to invites,
                    "lastSecurityTask" to c.user.get("x_securityTask")
                )
            )
        }
        route("GET", "users/me/selfie-request") { c ->
            ok(state.userOrders(c.user).filter { state.isActive(it) }.mapNotNull { it.objOrNull("selfieRequest") })
        }
        route("GET", "users/me/orderHistory") { c ->
            ok(state.userOrders(c.user).sortedByDescending { it.str("createdAt") }.map { orderView(it) })
        }
        route("POST", "securityTasks/", auth = true) { c ->
            val area = c.json.str("area") ?: throw bad("Не указана зона")
            c.user.add("x_securityTask", obj("status" to "ON_APPROVE", "createdAt" to now().toString()))
            c.user.add("x_requestedArea", json(area))
            ok(null)
        }
        route("POST", "feedbacks") { c ->
            val rating = c.json.int("rating")
            if (rating !in 1..5) throw bad("Оценка должна быть от 1 до 5")
            state.feedbacks += obj("user" to c.user.str("_id"), "message" to c.json.str("message"), "rating" to rating)
            ok(null)
        }
    }

    private fun activeOrders(user: JsonObject): List<JsonObject> {
        val active = state.userOrders(user).onEach { state.refresh(it) }.filter { state.isActive(it) }
        val default = active.minByOrNull { it.getAsJsonObject("schedule").str("start")!! }
        return active.map { orderView(it, it === default) }
    }

    // Catalogue ---------------------------------------------------------------------------------

    private fun modelView(model: JsonObject, available: Boolean): JsonObject {
        val v = model.view()
        v.addProperty("available", available)
        v.getAsJsonObject("image").entrySet().forEach { (_, img) ->
            img.asJsonObject.addProperty("url", server.abs(img.asJsonObject.str("url")))
        }
        v.list("photos").forEach { it.addProperty("url", server.abs(it.str("url"))) }
        return v
    }

    internal fun carView(car: JsonObject): JsonObject {
        val v = car.view()
        v.add("manufacturer", modelView(state.model(car.str("manufacturer")!!), true))
        return v
    }

    private fun modelAvailable(modelId: String, start: Instant, end: Instant) =
        state.freeCar(modelId, start, end) != null

    private fun packageView(pkg: JsonObject): JsonObject =
        pkg.view().also { it.remove("manufacturers"); it.remove("discountPercent") }

    private fun catalogue() {
        route("GET", "manufacturers") { _ ->
            val t = now()
            ok(state.models.map { modelView(it, modelAvailable(it.str("_id")!!, t, t.plusSeconds(State.DAY))) })
        }
        route("POST", "manufacturers/categories") { c ->
            val from = c.json.str("from")?.let { time(it) } ?: now()
            val due = c.json.str("due")?.let { time(it) } ?: from.plusSeconds(State.DAY)
            val except = c.json.str("orderId")?.let { state.order(c.user, it) }
            val wanted = c.json.get("categories")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
            ok(state.categories.filter { wanted == null || it.str("_id") in wanted }.map { cat ->
                obj(
                    "_id" to cat.str("_id"), "name" to cat.str("name"),
                    "manufacturers" to cat.getAsJsonArray("manufacturers").map { id ->
                        val model = state.model(id.asString)
                        modelView(model, state.freeCar(id.asString, from, due, except) != null)
                    })
            })
        }
        route("GET", "manufacturers/timings", auth = false) { c ->
            state.model(c.query("manufacturerId"))
            val day = time(c.query("start")).atOffset(ZoneOffset.UTC).toLocalDate()
            val slots = (9..21).map { day.atTime(it, 0).toInstant(ZoneOffset.UTC) }.filter { it > now() }
            ok(obj("timings" to slots.map { it.toString() }))
        }
        route("GET", "manufacturers/cars/pickup", auth = false) { c ->
            val start = c.query["start"]?.let { time(it) } ?: now()
            val end = c.query["end"]?.let { time(it) } ?: start.plusSeconds(State.DAY)
            val models = c.query["manufacturerId"]?.let { listOf(state.model(it)) } ?: state.models
            ok(obj("manufacturers" to models.map { m ->
                obj(
                    "_id" to m.str("_id"), "fullName" to m.str("name_full"),
                    "cars" to state.cars.filter {
                        it.str("manufacturer") == m.str("_id") && !state.busy(it.str("_id")!!, start, end)
                    }.map { carView(it) })
            }))
        }
        route("GET", "manufacturers/{manufacturerId}/packages") { c ->
            val id = c.param("manufacturerId")
            state.model(id)
            ok(obj("packages" to state.packages.filter { p ->
                p.getAsJsonArray("manufacturers").any { it.asString == id }
            }.map { packageView(it) }))
        }
        route("GET", "manufacturers/{manufacturerId}/packages/{packageTemplateId}/calendar") { c ->
            val model = state.model(c.param("manufacturerId"))
            val pkg = state.pkg(c.param("packageTemplateId"))
            calendar(model, pkg, c.query["start"], c.query["end"], null)
        }
        route("GET", "orders/delivery/info", auth = false) { c ->
            state.model(c.query("manufacturerId"))
            state.pkg(c.query("packageTemplateId"))
            val lat = c.query("dropLatitude").toDouble()
            val lon = c.query("dropLongitude").toDouble()
            val infos = mutableListOf(
                obj("deliveryType" to "PICKUP", "price" to obj("currency" to currency, "amount" to "0"),
                    "priceTitle" to "Бесплатно", "deliveryTime" to "0")
            )
            if (state.inZone("rentZone", lat, lon)) {
                val price = state.deliveryPrice(lat, lon)
                infos += obj("deliveryType" to "DELIVERY", "price" to obj("currency" to currency, "amount" to "$price"),
                    "priceTitle" to "$price ₽", "deliveryTime" to "60")
            }
            ok(infos)
        }
        route("GET", "paymentSteps/intervals", auth = false) { c ->
            val model = state.model(c.query("manufacturerId"))
            val pkg = state.pkg(c.query("packageTemplateId"))
            val days = days(time(c.query("start")), time(c.query("end")))
            ok(obj("paymentStepIntervals" to intervals(days, perDay(model, pkg))))
        }
        route("GET", "paymentSteps/orderExtendIntervals", auth = false) { c ->
            val order = state.orders.firstOrNull { it.str("_id") == c.query("orderId") } ?: throw notFound("Заказ")
            ok(obj("paymentStepIntervals" to intervals(c.query("days").toInt(), order.int("x_perDay"))))
        }
        route("GET", "news/whats-new") { _ ->
            val whatsNew = state.data.getAsJsonObject("whatsNew").deepCopy()
            whatsNew.list("slides").mapNotNull { it.objOrNull("image") }.forEach { it.addProperty("url", server.abs(it.str("url"))) }
            ok(whatsNew)
        }
        route("GET", "orders/services/{serviceName}/description") { c ->
            ok(state.data.getAsJsonObject("serviceDescriptions").objOrNull(c.param("serviceName"))
                ?: throw notFound("Услуга ${c.param("serviceName")}"))
        }
        route("GET", "documents") { _ ->
            ok(state.documents.map { obj("type" to it.str("type"), "url" to server.abs(it.str("url"))) })
        }
        route("GET", "documents/{id}") { c ->
            val doc = document(c.param("id"))
            ok(obj("type" to doc.str("type"), "url" to server.abs(doc.str("url"))))
        }
        route("GET", "documents/{id}/sign") { c ->
            val doc = document(c.param("id"))
            listOf("PDPAgreement", "termsOfUse").map { c.user.getAsJsonObject(it) }
                .filter { it.str("type") == doc.str("type") }
                .forEach { it.addProperty("confirmed", true) }
            ok(obj("version" to doc.int("version")))
        }
    }

    private fun document(type: String) = state.documents.firstOrNull { it.str("type") == type } ?: throw notFound("Документ $type")

    private fun intervals(days: Int, perDay: Int) = listOf(7, 14, 30).filter { it < days }.map {
        obj("daysInterval" to it, "title" to "Каждые $it дн.", "priceTitle" to "${perDay * it} ₽")
    }

    private fun calendar(model: JsonObject, pkg: JsonObject?, start: String?, end: String?, except: JsonObject?): JsonObject {
        val today = LocalDate.now(ZoneOffset.UTC)
        val duration = pkg?.getAsJsonObject("schedule")?.getAsJsonObject("duration")
        val min = duration?.int("minimum")?.coerceAtLeast(1) ?: 1
        val max = duration?.get("maximum")?.takeIf { !it.isJsonNull }?.asInt ?: 90
        val free = (0L until 60L).map { today.plusDays(it) }.filter { d ->
            val s = d.atStartOfDay().toInstant(ZoneOffset.UTC)
            state.freeCar(model.str("_id")!!, s, s.plusSeconds(min * State.DAY), except) != null
        }
        val startDay = start?.let { time(it).atOffset(ZoneOffset.UTC).toLocalDate() }
        val endRanges = startDay?.let { listOf(range(it.plusDays(min.toLong()), it.plusDays(max.toLong()))) }
        val days = if (startDay != null && end != null) days(time(start), time(end)) else min
        val perDay = perDay(model, pkg)
        return ok(
            obj(
                "calendar" to obj("now" to today.toString(), "start" to ranges(free), "end" to endRanges),
                "payment" to obj("days" to days, "price" to cost(perDay * days), "priceTitle" to "${perDay * days} ₽")
            )
        )
    }

    private fun range(from: LocalDate, to: LocalDate) = obj("from" to from.toString(), "to" to to.toString())

    /** Joins consecutive free days into from-to ranges. */
    private fun ranges(days: List<LocalDate>): List<JsonObject> {
        val out = mutableListOf<JsonObject>()
        var first: LocalDate? = null
        var last: LocalDate? = null
        for (d in days) {
            if (last != null && d == last.plusDays(1)) last = d
            else {
                if (first != null) out += range(first, last!!)
                first = d; last = d
            }
        }
        if (first != null) out += range(first, last!!)
        return out
    }

    // Prices ------------------------------------------------------------------------------------

    private fun cost(amount: Int) = obj("amount" to amount.toString(), "currency" to currency)

    private fun perDay(model: JsonObject, pkg: JsonObject?): Int =
        model.int("pricePerDay") * (100 - (pkg?.int("discountPercent") ?: 0)) / 100

    private fun days(start: Instant, end: Instant): Int {
        if (!end.isAfter(start)) throw bad("Конец аренды раньше начала", Codes.BAD_DATES)
        return ceil(Duration.between(start, end).seconds / State.DAY.toDouble()).toInt().coerceAtLeast(1)
    }

    private class Estimate(val lines: List<Pair<String, Int>>, val perDay: Int, val days: Int, val step: Int?, val delivery: Int) {
        val total = lines.sumOf { it.second }
        /** With installments only the first step of the rent is paid now. */
        val dueNow = if (step == null) total else total - perDay * (days - step)
    }

    /** The first payment step that fits a rent of [days] when [pkg] offers payment steps, else null. */
    private fun firstStep(pkg: JsonObject?, days: Int): Int? =
        intervals(days, 0).firstOrNull()?.int("daysInterval")
            ?.takeIf { pkg?.getAsJsonObject("features")?.objOrNull("paymentStep")?.bool("available") == true }

    /** With [offer] a request that names no payment step gets the package's first one (see [firstStep]). */
    private fun estimate(user: JsonObject, req: JsonObject, offer: Boolean = false): Estimate {
        val model = state.model(req.str("manufacturerId") ?: throw bad("Не указана модель"))
        val pkg = req.str("packageTemplateId")?.let { state.pkg(it) }
        val schedule = req.objOrNull("schedule") ?: throw bad("Не указано расписание")
        val days = days(time(schedule.str("start")), time(schedule.str("end")))
        pkg?.getAsJsonObject("schedule")?.getAsJsonObject("duration")?.let { d ->
            val max = d.get("maximum")?.takeIf { !it.isJsonNull }?.asInt ?: Int.MAX_VALUE
            if (days < d.int("minimum") || days > max) throw bad("Срок аренды вне пакета", Codes.OUT_OF_PACKAGE)
        }
        val perDay = perDay(model, pkg)
        val lines = mutableListOf("Аренда, $days дн." to perDay * days)
        if (req.str("deliveryType") == "DELIVERY") {
            val coordinate = req.getAsJsonObject("dropOffLocation").getAsJsonObject("coordinate")
            if (!state.inZone("rentZone", coordinate.get("latitude").asDouble, coordinate.get("longitude").asDouble))
                throw bad("Адрес вне зоны доставки", Codes.OUTSIDE_DELIVERY_ZONE)
            lines += "Доставка" to state.deliveryPrice(coordinate.get("latitude").asDouble, coordinate.get("longitude").asDouble)
        }
        if (req.bool("isCascoEnabled")) lines += "КАСКО" to state.prices.int("cascoPerDay") * days
        if (req.bool("isFullTankEnabled")) lines += "Полный бак" to state.prices.int("fullTank")
        req.str("promoCode")?.takeIf { it.isNotEmpty() }?.let { code ->
            val percent = state.data.getAsJsonObject("promoCodes").get(code)?.asInt
                ?: throw bad("Промокод не найден", Codes.UNKNOWN_PROMO)
            lines += "Промокод $code" to -(perDay * days * percent / 100)
        }
        val step = req.get("paymentStepDaysInterval")?.takeIf { !it.isJsonNull }?.asInt ?: firstStep(pkg, days).takeIf { offer }
        if (step != null && step >= days) throw bad("Интервал оплаты больше срока аренды")
        return Estimate(lines, perDay, days, step, lines.firstOrNull { it.first == "Доставка" }?.second ?: 0)
    }

    private fun item(title: String, amount: Int, subtitle: String? = null) = obj(
        "title" to title, "subtitle" to subtitle, "money" to obj("amount" to amount, "currency" to currency),
        "color" to if (amount < 0) "#2E7D32" else "#000000", "creditCardType" to null
    )

    private fun paymentDetails(user: JsonObject, lines: List<Pair<String, Int>>, dueNow: Int = lines.sumOf { it.second }, step: JsonObject? = null): JsonObject {
        val total = lines.sumOf { it.second }
        return obj(
            "details" to lines.map { item(it.first, it.second) },
            "total" to item("Итого", total),
            "source" to listOf(item("С баланса", dueNow, "Баланс: ${state.balance(user)} ₽")),
            "deferredRefund" to null,
            "grandTotal" to item("К оплате сейчас", dueNow),
            "paymentStep" to step
        )
    }

    private fun paymentDetails(user: JsonObject, e: Estimate): JsonObject = paymentDetails(
        user, e.lines, e.dueNow, e.step?.let {
            obj(
                "daysInterval" to it, "title" to "Оплата частями",
                "money" to obj("amount" to (e.perDay * it).toString(), "currency" to currency),
                "subtitle" to "каждые $it дн."
            )
        })

    // Orders ------------------------------------------------------------------------------------

    internal fun orderView(order: JsonObject, isDefault: Boolean = false): JsonObject {
        val v = order.view()
        v.add("car", carView(state.car(order.str("x_car")!!)))
        v.addProperty("isDefault", isDefault)
        v.add("cancellationPenalty", obj("title" to "Штраф за отмену", "amount" to state.cancellationPenalty(order)))
        listOf("slaUrl", "osagoUrl", "transferAcceptanceUrl").forEach { v.addProperty(it, server.abs(order.str(it))) }
        order.objOrNull("x_parking")?.let { p ->
            val seconds = Duration.between(Instant.parse(p.str("start")), now()).seconds
            v.add("parkingState", obj("duration" to seconds, "zone" to p.str("zone"), "currentPrice" to parkingPrice(p)?.let { "$it ₽" }))
        }
        return v
    }

    private fun orders() {
        route("POST", "orders/estimation/create") { c -> ok(paymentDetails(c.user, estimate(c.user, c.json, offer = true))) }
        route("POST", "orders") { c ->
            val req = c.json
            val e = estimate(c.user, req)
            val schedule = req.getAsJsonObject("schedule")
            val start = time(schedule.str("start"))
            val end = time(schedule.str("end"))
            val modelId = req.str("manufacturerId")!!
            val car = req.str("carId")?.let { id ->
                state.car(id).takeIf { it.str("manufacturer") == modelId && !state.busy(id, start, end) }
            } ?: state.freeCar(modelId, start, end)
            ?: throw ApiError(409, Codes.NO_FREE_CARS, "Нет свободных автомобилей на эти даты")
            state.charge(c.user, e.dueNow, "Оплата аренды")
            val id = state.nextId("order")
            val pickup = req.str("deliveryType") == "PICKUP"
            val order = obj(
                "_id" to id, "consumer" to obj("_id" to c.user.str("_id"), "isFTR" to c.user.bool("isFTR")),
                "slaUrl" to "/files/sla-$id.pdf", "osagoUrl" to "/files/osago-$id.pdf", "transferAcceptanceUrl" to null,
                "status" to if (pickup) "DELIVERED" else "NEW",
                "schedule" to obj("start" to iso(start), "end" to iso(end)),
                "dropOffLocation" to (req.get("dropOffLocation") ?: car.get("coordinate").let { obj("coordinate" to it) }),
                "deliveryPrice" to cost(e.delivery),
                "cost" to cost(e.total), "isDefault" to false, "attachments" to JsonArray(), "mileage" to 0,
                "selfieRequest" to null, "createdAt" to now().toString(), "updatedAt" to now().toString(),
                "actualStart" to null, "actualEnd" to null, "services" to JsonArray(), "parkingState" to null,
                "brightbox" to obj("vkey" to "vkey-${car.str("_id")}"),
                "carAcceptance" to if (pickup) "NEED_TO_ACCEPT" else null, "replacedOrder" to null,
                "packageTemplate" to (req.str("packageTemplateId") ?: ""), "isInRentByOtherUser" to false,
                "isOrderOwner" to true,
                "x_user" to c.user.str("_id"), "x_car" to car.str("_id"), "x_perDay" to e.perDay,
                "x_paid" to e.dueNow, "x_deliveryType" to req.str("deliveryType")
            )
            state.orders += order
            c.user.addProperty("isFTR", false)
            Reply(201, server.gson.toJson(ok(orderView(order))).toByteArray())
        }
        route("POST", "orders/{id}/estimation/replace") { c ->
            val order = booked(c)
            val e = estimate(c.user, c.json)
            ok(paymentDetails(c.user, e.lines + ("Оплачено ранее" to -order.int("x_paid")), e.dueNow - order.int("x_paid")))
        }
        route("POST", "orders/{id}/replace") { c ->
            val order = booked(c)
            val req = c.json
            val e = estimate(c.user, req)
            val schedule = req.getAsJsonObject("schedule")
            val start = time(schedule.str("start"))
            val end = time(schedule.str("end"))
            val car = state.freeCar(req.str("manufacturerId")!!, start, end, order)
                ?: throw ApiError(409, Codes.NO_FREE_CARS, "Нет свободных автомобилей на эти даты")
            val diff = e.dueNow - order.int("x_paid")
            if (diff > 0) state.charge(c.user, diff, "Доплата за изменение заказа") else if (diff < 0) state.addMoney(c.user, -diff, "Возврат за изменение заказа")
            order.addProperty("x_car", car.str("_id"))
            order.addProperty("x_perDay", e.perDay)
            order.addProperty("x_paid", e.dueNow)
            order.add("schedule", obj("start" to iso(start), "end" to iso(end)))
            req.get("dropOffLocation")?.let { order.add("dropOffLocation", it) }
            order.add("cost", cost(e.total))
            order.add("deliveryPrice", cost(e.delivery))
            order.addProperty("packageTemplate", req.str("packageTemplateId") ?: "")
            order.addProperty("updatedAt", now().toString())
            ok(orderView(order))
        }
        route("POST", "orders/{id}/estimation/changeAddress") { c ->
            val order = booked(c)
            ok(paymentDetails(c.user, listOf("Изменение адреса" to checkAddress(c.json) - state.deliveryPrice(order))))
        }
        route("PUT", "orders/{id}/changeAddress") { c ->
            val order = booked(c)
            val price = checkAddress(c.json)
            val diff = price - state.deliveryPrice(order)
            if (diff > 0) state.charge(c.user, diff, "Доплата за доставку") else if (diff < 0) state.addMoney(c.user, -diff, "Возврат за доставку")
            order.addProperty("x_paid", order.int("x_paid") + diff)
            order.add("cost", cost(order.getAsJsonObject("cost").str("amount")!!.toInt() + diff))
            order.add("deliveryPrice", cost(price))
            order.add("dropOffLocation", c.json.get("dropOffLocation"))
            ok(orderView(order))
        }
        route("POST", "orders/{id}/estimation/cancel") { c ->
            val order = state.order(c.user, c.param("id")).also { state.refresh(it) }
            // A free cancel is told by null data; a fine is the details' total.
            val penalty = state.cancellationPenalty(order)
            ok(if (penalty == 0) null else paymentDetails(c.user, listOf("Штраф за отмену" to penalty)))
        }
        route("PUT", "orders/{id}/canceledByClient") { c -> cancel(c, listOf("NEW", "ASSIGNED")) }
        route("PUT", "orders/{id}/canceledByClientWhenDelivered") { c -> cancel(c, listOf("DELIVERED")) }
        route("PUT", "orders/{orderId}/carAcceptance") { c ->
            val order = inStatus(c, "orderId", listOf("DELIVERED"))
            order.addProperty("carAcceptance", "ACCEPTED")
            Unit
        }
        route("GET", "orders/{id}/livenessCheck") { c ->
            val order = inStatus(c, "id", listOf("DELIVERED", "IN_RENT", "EXTENDED"))
            if (state.livenessSessions.values.any { it.str("x_order") == order.str("_id") && it.str("status") == "success" })
                return@route obj("status" to "success", "data" to obj("livenessMetadata" to null))
            val session = state.livenessSessions.values.firstOrNull { it.str("x_order") == order.str("_id") && it.str("status") == "waiting" }
                ?: newLivenessSession(order)
            obj("status" to "success", "data" to obj("livenessMetadata" to session.view()))
        }
        route("POST", "orders/{id}/startRent") { c ->
            val order = inStatus(c, "id", listOf("DELIVERED"))
            if (order.str("carAcceptance") != "ACCEPTED") throw ApiError(409, Codes.CAR_NOT_ACCEPTED, "Сначала примите автомобиль")
            // Without a passed face check the answer is a new check, whose success starts the rent (OtherRoutes).
            if (state.livenessSessions.values.none { it.str("x_order") == order.str("_id") && it.str("status") == "success" })
                return@route obj("status" to "success", "data" to obj("livenessMetadata" to newLivenessSession(order).also { it.addProperty("x_startRent", true) }.view()))
            state.startRent(order)
            obj("status" to "success", "data" to obj("livenessMetadata" to null))
        }
        route("POST", "orders/{id}/estimation/endRent") { c ->
            val order = inStatus(c, "id", listOf("IN_RENT", "EXTENDED"))
            val extra = overtime(order)
            ok(obj("title" to if (extra > 0) "Доплата за превышение срока" else "Без доплаты", "price" to cost(extra)))
        }
        route("POST", "orders/{id}/endRent") { c ->
            val order = inStatus(c, "id", listOf("IN_RENT", "EXTENDED"))
            val coordinate = state.car(order.str("x_car")!!).getAsJsonObject("coordinate")
            if (!state.inZone("rentZone", coordinate.get("latitude").asDouble, coordinate.get("longitude").asDouble))
                throw ApiError(406, Codes.OUTSIDE_END_ZONE, "Автомобиль вне зоны завершения аренды")
            order.objOrNull("x_parking")?.let { endParking(c.user, order, it) }
            val extra = overtime(order)
            if (extra > 0) state.addMoney(c.user, -extra, "Доплата за превышение срока")
            order.addProperty("status", "FINISHED")
            order.addProperty("actualEnd", now().toString())
            ok(obj("status" to "FINISHED", "data" to null))
        }
        route("GET", "orders/{id}/extend") { c ->
            val order = inStatus(c, "id", listOf("NEW", "ASSIGNED", "DELIVERED", "IN_RENT", "EXTENDED"))
            obj("data" to maxExtension(order), "status" to 200)
        }
        route("POST", "orders/{id}/estimation/extend") { c ->
            val order = inStatus(c, "id", listOf("NEW", "ASSIGNED", "DELIVERED", "IN_RENT", "EXTENDED"))
            ok(paymentDetails(c.user, extension(order, c.json, offer = true)))
        }
        route("POST", "orders/{id}/extend") { c ->
            val order = inStatus(c, "id", listOf("NEW", "ASSIGNED", "DELIVERED", "IN_RENT", "EXTENDED"))
            val e = extension(order, c.json)
            state.charge(c.user, e.dueNow, "Продление аренды")
            val schedule = order.getAsJsonObject("schedule")
            schedule.addProperty("end", iso(time(schedule.str("end")).plusSeconds(e.days * State.DAY)))
            order.addProperty("x_paid", order.int("x_paid") + e.dueNow)
            order.add("cost", cost(order.getAsJsonObject("cost").str("amount")!!.toInt() + e.total))
            if (order.str("status") == "IN_RENT") order.addProperty("status", "EXTENDED")
            obj("status" to 200)
        }
        route("PUT", "orders/{orderId}/selfie-request/{requestId}/upload") { c ->
            val order = state.order(c.user, c.param("orderId"))
            val request = order.objOrNull("selfieRequest")?.takeIf { it.str("_id") == c.param("requestId") }
                ?: throw notFound("Запрос селфи ${c.param("requestId")}")
            c.json.str("url") ?: throw bad("Не указан url")
            request.addProperty("status", "ACCEPTED")
            ok(null)
        }
        route("POST", "orders/{id}/attachFiles") { c ->
            val order = state.order(c.user, c.param("id"))
            c.json.getAsJsonArray("attachments")?.forEach { order.getAsJsonArray("attachments").add(it) }
                ?: throw bad("Нет вложений")
            ok(orderView(order))
        }
        route("GET", "orders/{orderId}/documents") { c ->
            val order = state.order(c.user, c.param("orderId"))
            ok(obj("osago" to server.abs(order.str("osagoUrl")), "transferAcceptance" to server.abs(order.str("transferAcceptanceUrl"))))
        }
    }

    /** The delivery price of the body's drop-off, which must be inside the rent zone. */
    private fun checkAddress(body: JsonObject): Int {
        val coordinate = body.objOrNull("dropOffLocation")?.objOrNull("coordinate") ?: throw bad("Не указан адрес")
        val latitude = coordinate.get("latitude").asDouble
        val longitude = coordinate.get("longitude").asDouble
        if (!state.inZone("rentZone", latitude, longitude)) throw bad("Адрес вне зоны доставки", Codes.OUTSIDE_DELIVERY_ZONE)
        return state.deliveryPrice(latitude, longitude)
    }

    private fun inStatus(c: Call, param: String, statuses: List<String>): JsonObject {
        val order = state.order(c.user, c.param(param))
        state.refresh(order)
        if (order.str("status") !in statuses)
            throw ApiError(409, Codes.WRONG_STATUS, "Недоступно для заказа в статусе ${order.str("status")}")
        return order
    }

    private fun booked(c: Call) = inStatus(c, "id", listOf("NEW", "ASSIGNED"))

    private fun cancel(c: Call, statuses: List<String>): JsonObject {
        val order = inStatus(c, "id", statuses)
        val penalty = state.cancellationPenalty(order)
        val refund = (order.int("x_paid") - penalty).coerceAtLeast(0)
        if (refund > 0) state.addMoney(c.user, refund, "Возврат за отмену заказа")
        order.addProperty("status", "CANCELED_BY_CLIENT")
        order.addProperty("updatedAt", now().toString())
        return ok(orderView(order))
    }

    private fun overtime(order: JsonObject): Int {
        val end = time(order.getAsJsonObject("schedule").str("end"))
        if (now() <= end) return 0
        return days(end, now()) * order.int("x_perDay")
    }

    /** Days the order may grow by: up to 30, until the car's next booking. */
    private fun maxExtension(order: JsonObject): Int {
        val end = time(order.getAsJsonObject("schedule").str("end"))
        return (0..30).last { d -> d == 0 || !state.busy(order.str("x_car")!!, end, end.plusSeconds(d * State.DAY), order) }
    }

    /** The extension by the body's days, paid in the body's payment step or, with [offer], the package's first one. */
    private fun extension(order: JsonObject, body: JsonObject, offer: Boolean = false): Estimate {
        val days = extensionDays(order, body)
        val pkg = state.packages.firstOrNull { it.str("_id") == order.str("packageTemplate") }
        val step = body.get("paymentStepDaysInterval")?.takeIf { !it.isJsonNull }?.asInt ?: firstStep(pkg, days).takeIf { offer }
        if (step != null && step >= days) throw bad("Интервал оплаты больше срока продления")
        return Estimate(listOf("Продление, $days дн." to order.int("x_perDay") * days), order.int("x_perDay"), days, step, 0)
    }

    private fun extensionDays(order: JsonObject, body: JsonObject): Int {
        val days = body.str("days")?.toIntOrNull() ?: throw bad("Не указано число дней")
        if (days < 1 || days > maxExtension(order)) throw bad("Продление на $days дн. недоступно", Codes.BAD_DATES)
        return days
    }

    private fun newLivenessSession(order: JsonObject): JsonObject {
        val id = state.nextId("liveness")
        val session = obj(
            "sessionId" to id, "pollingInterval" to 3, "status" to "waiting", "token" to java.util.UUID.randomUUID().toString(),
            "apiUrl" to server.baseUrl + "/", "flowName" to "liveness", "isTestEnvironment" to true,
            "x_order" to order.str("_id"), "x_user" to order.str("x_user")
        )
        state.livenessSessions[id] = session
        return session
    }

    // Order services ----------------------------------------------------------------------------

    private fun services() {
        route("GET", "orders/{orderId}/services") { c ->
            val order = state.order(c.user, c.param("orderId"))
            val features = c.user.getAsJsonArray("features").map { it.asString }
            val tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1)
            val items = mutableListOf<JsonObject>()
            // A washing is offered while the order has none ordered.
            if ("WASHING" in features && order.list("services").none { it.str("type") == "WASHING" }) items += obj(
                "type" to "WASHING",
                "categories" to listOf(obj("type" to "STANDART", "title" to "Мойка", "priceTitle" to "${state.prices.int("washing")} ₽", "price" to cost(state.prices.int("washing")))),
                "timings" to (10..18 step 2).map {
                    val s = tomorrow.atTime(it, 0).toInstant(ZoneOffset.UTC)
                    obj("start" to s.toString(), "end" to s.plusSeconds(7200).toString())
                })
            if ("UNLIMITED_MILEAGE" in features) items += obj("type" to "UNLIMITED_MILEAGE", "start" to maxOf(now(), time(order.getAsJsonObject("schedule").str("start"))).toString())
            if ("CAR_REPLACE" in features) items += obj(
                "type" to "CAR_REPLACE", "title" to "Замена автомобиля", "priceTitle" to "${state.prices.int("carReplace")} ₽",
                "price" to cost(state.prices.int("carReplace")),
                "manufacturerAvailabilitySchedule" to obj("due" to order.getAsJsonObject("schedule").str("end"), "from" to now().toString()),
                "categories" to state.categories.map { it.str("_id") })
            ok(obj("services" to items))
        }
        route("POST", "orders/{orderId}/services/washing/estimation") { c ->
            state.order(c.user, c.param("orderId"))
            time(c.json.str("startsAt"))
            ok(paymentDetails(c.user, listOf("Мойка" to state.prices.int("washing"))))
        }
        route("POST", "orders/{orderId}/services/washing") { c ->
            val order = state.order(c.user, c.param("orderId"))
            val startsAt = time(c.json.str("startsAt"))
            state.charge(c.user, state.prices.int("washing"), "Мойка")
            order.getAsJsonArray("services").add(obj("type" to "WASHING", "status" to "ORDERED", "title" to "Мойка", "startsAt" to startsAt.toString(), "phone" to "+70000000000"))
            ok(orderView(order))
        }
        route("POST", "orders/{orderId}/services/washing/cancel") { c -> cancelService(c, "WASHING", state.prices.int("washing")) }
        route("POST", "orders/{orderId}/services/unlimitedMileage/estimation") { c ->
            state.order(c.user, c.param("orderId"))
            ok(paymentDetails(c.user, listOf("Безлимитный пробег" to mileagePrice(c.json))))
        }
        route("POST", "orders/{orderId}/services/unlimitedMileage") { c ->
            val order = state.order(c.user, c.param("orderId"))
            val price = mileagePrice(c.json)
            state.charge(c.user, price, "Безлимитный пробег")
            order.getAsJsonArray("services").add(obj("type" to "UNLIMITED_MILEAGE", "mileages" to listOf(obj(
                "status" to if (order.str("status") in listOf("IN_RENT", "EXTENDED")) "IN_PROGRESS" else "ACTIVE", "schedule" to obj("start" to c.json.str("start"), "end" to c.json.str("end")),
                "isCancellationAllowed" to true)), "x_price" to price))
            ok(orderView(order))
        }
        route("POST", "orders/{orderId}/services/unlimitedMileage/cancel") { c -> cancelService(c, "UNLIMITED_MILEAGE", null) }
        route("GET", "orders/{orderId}/services/carReplace/calendar") { c ->
            val order = state.order(c.user, c.param("orderId"))
            calendar(state.model(c.query("manufacturerId")), null, c.query["start"], c.query["end"], order)
        }
        route("GET", "orders/{orderId}/services/carReplace/timings") { c ->
            state.order(c.user, c.param("orderId"))
            val day = time(c.query("start")).atOffset(ZoneOffset.UTC).toLocalDate()
            ok(obj("timings" to (10..18 step 2).map {
                val s = day.atTime(it, 0).toInstant(ZoneOffset.UTC)
                obj("start" to s.toString(), "end" to s.plusSeconds(7200).toString())
            }.filter { time(it.str("start")) > now() }))
        }
        route("GET", "orders/{orderId}/services/carReplace/unlimitedMileage") { c ->
            val order = state.order(c.user, c.param("orderId"))
            state.model(c.query("manufacturerId"))
            val mileage = order.list("services").filter { it.str("type") == "UNLIMITED_MILEAGE" }
            ok(obj("exists" to mileage.isNotEmpty(), "total" to mileage.sumOf { it.int("x_price") }))
        }
        route("POST", "orders/{orderId}/services/carReplace/estimation") { c ->
            val order = state.order(c.user, c.param("orderId"))
            ok(paymentDetails(c.user, replaceLines(order, c.json)))
        }
        route("POST", "orders/{orderId}/services/carReplace") { c ->
            val order = state.order(c.user, c.param("orderId"))
            val lines = replaceLines(order, c.json)
            val rent = c.json.getAsJsonObject("rentSchedule")
            val newCar = state.freeCar(c.json.str("manufacturerId")!!, time(rent.str("start")), time(rent.str("end")), order)
                ?: throw ApiError(409, Codes.NO_FREE_CARS, "Нет свободных автомобилей на эти даты")
            state.charge(c.user, lines.sumOf { it.second }, "Замена автомобиля")
            order.getAsJsonArray("services").add(obj(
                "type" to "CAR_REPLACE", "status" to "ORDERED", "startsAt" to c.json.getAsJsonObject("taskSchedule").str("start"),
                "title" to "Замена автомобиля", "oldCar" to carView(state.car(order.str("x_car")!!)), "newCar" to carView(newCar),
                "phone" to "+70000000000", "cancelFineCost" to cost(0),
                "cancellationPenalty" to obj("title" to "Штраф за отмену", "amount" to 0),
                "x_price" to lines.sumOf { it.second }))
            ok(orderView(order))
        }
        route("POST", "orders/{orderId}/services/carReplace/cancel") { c -> cancelService(c, "CAR_REPLACE", null) }
    }

    private fun mileagePrice(body: JsonObject) = days(time(body.str("start")), time(body.str("end"))) * state.prices.int("unlimitedMileagePerDay")

    private fun replaceLines(order: JsonObject, body: JsonObject): List<Pair<String, Int>> {
        val model = state.model(body.str("manufacturerId") ?: throw bad("Не указана модель"))
        val rent = body.objOrNull("rentSchedule") ?: throw bad("Не указано расписание")
        val days = days(time(rent.str("start")), time(rent.str("end")))
        return listOf(
            "Замена автомобиля" to state.prices.int("carReplace"),
            "Разница в цене, $days дн." to ((perDay(model, null) - order.int("x_perDay")) * days).coerceAtLeast(0)
        )
    }

    private fun cancelService(c: Call, type: String, price: Int?): JsonObject {
        val order = state.order(c.user, c.param("orderId"))
        val service = order.list("services").lastOrNull { it.str("type") == type } ?: throw notFound("Услуга $type")
        order.getAsJsonArray("services").remove(service)
        state.addMoney(c.user, price ?: service.int("x_price"), "Возврат за отмену услуги")
        return ok(orderView(order))
    }

    // Car control and parking -------------------------------------------------------------------

    private fun rentedCar(c: Call, statuses: List<String>): Pair<JsonObject, JsonObject> {
        val car = state.car(c.param(if ("carId" in c.params) "carId" else "id"))
        val order = state.userOrders(c.user).onEach { state.refresh(it) }
            .firstOrNull { it.str("x_car") == car.str("_id") && it.str("status") in statuses }
            ?: throw ApiError(403, Codes.WRONG_STATUS, "Автомобиль не в вашей аренде")
        return car to order
    }

    private fun parkingZone(zone: String?): JsonObject =
        state.data.list("parkingZones").firstOrNull { it.str("zone") == zone } ?: throw notFound("Зона парковки $zone")

    private fun parkingPrice(p: JsonObject): Int? {
        val perHour = p.get("pricePerHour")?.takeIf { !it.isJsonNull }?.asInt ?: return null
        val hours = ceil(Duration.between(Instant.parse(p.str("start")), now()).seconds / 3600.0).toInt().coerceAtLeast(1)
        return hours * perHour
    }

    private fun endParking(user: JsonObject, order: JsonObject, p: JsonObject) {
        parkingPrice(p)?.let { state.addMoney(user, -it, "Парковка, зона ${p.str("zone")}") }
        order.remove("x_parking")
    }

    private fun car() {
        route("GET", "cars/{id}/control/{action}") { c ->
            val (car, _) = rentedCar(c, listOf("DELIVERED", "IN_RENT", "EXTENDED"))
            val telematics = car.getAsJsonObject("telematics")
            when (c.param("action")) {
                "open" -> telematics.addProperty("lockOpen", true)
                "close" -> { telematics.addProperty("lockOpen", false); telematics.addProperty("doorsOpen", false) }
                "flash" -> car.addProperty("x_flashedAt", now().toString())
                else -> throw bad("Неизвестная команда ${c.param("action")}")
            }
            obj("status" to 200)
        }
        // Callers send a new parking and a move by either verb, so both put the car's parking into
        // the zone: a running one is ended (its part charged) and started again there.
        val park: (Call) -> Any? = { c ->
            val (_, order) = rentedCar(c, listOf("IN_RENT", "EXTENDED"))
            val zone = parkingZone(c.json.str("zone"))
            order.objOrNull("x_parking")?.let { endParking(c.user, order, it) }
            order.add("x_parking", obj("zone" to zone.str("zone"), "pricePerHour" to zone.int("pricePerHour"), "start" to now().toString()))
            Unit
        }
        route("PUT", "cars/{carId}/parking", handler = park)
        route("POST", "cars/{carId}/parking", handler = park)
        route("POST", "cars/{carId}/parking/manual") { c ->
            val (_, order) = rentedCar(c, listOf("IN_RENT", "EXTENDED"))
            if (order.has("x_parking")) throw ApiError(409, Codes.WRONG_STATUS, "Парковка уже начата")
            order.add("x_parking", obj("zone" to "manual", "pricePerHour" to null, "start" to now().toString()))
            Unit
        }
        // The running parking's zone, else the parking zone the car stands in with its price per hour.
        route("GET", "cars/{carId}/parking") { c ->
            val (car, order) = rentedCar(c, listOf("IN_RENT", "EXTENDED"))
            order.objOrNull("x_parking")?.let { p ->
                return@route ok(obj("zone" to p.str("zone"), "price" to parkingPrice(p)?.let { "$it ₽" }, "penalty" to null))
            }
            val at = car.getAsJsonObject("coordinate")
            val zone = state.zoneAt("parkingZones", at.get("latitude").asDouble, at.get("longitude").asDouble)
                ?.getAsJsonObject("properties")?.str("zone")?.let { parkingZone(it) } ?: throw notFound("Парковка")
            ok(obj("zone" to zone.str("zone"), "price" to "${zone.int("pricePerHour")} ₽", "penalty" to null))
        }
        route("DELETE", "cars/{carId}/parking") { c ->
            val (_, order) = rentedCar(c, listOf("IN_RENT", "EXTENDED"))
            endParking(c.user, order, order.objOrNull("x_parking") ?: throw notFound("Парковка"))
            Unit
        }
    }

    // Money -------------------------------------------------------------------------------------

    private fun money() {
        route("GET", "users/me/boundCards") { c -> ok(state.cards(c.user)) }
        route("POST", "users/me/boundCards/{id}/default") { c ->
            val card = card(c)
            state.cards(c.user).forEach { it.asJsonObject.addProperty("default", it.asJsonObject === card) }
            obj("data" to obj("url" to card.str("bindingId")))
        }
        route("POST", "users/me/boundCards/{id}/unBind") { c ->
            val card = card(c)
            state.cards(c.user).remove(card)
            if (card.bool("default")) state.cards(c.user).firstOrNull()?.asJsonObject?.addProperty("default", true)
            obj("data" to obj("url" to card.str("bindingId")))
        }
        route("POST", "users/me/bindCard") { c -> ok(obj("formUrl" to bankForm(c.user), "errorMessage" to null)) }
        route("GET", "payment/topUpBalance") { c ->
            val amount = c.query("amount").toIntOrNull()?.takeIf { it > 0 } ?: throw bad("Неверная сумма")
            val card = state.defaultCard(c.user) ?: throw bad("Нет привязанной карты", Codes.NO_CARD)
            val bonus = (amount * (bonusMultiplier(amount))).toInt()
            state.addMoney(c.user, amount, "Пополнение с карты ${card.str("maskedPan")}")
            if (bonus > 0) state.addMoney(c.user, bonus, "Бонус за пополнение")
            ok(obj("formUrl" to null, "errorMessage" to null))
        }
        route("GET", "payment/bonusFormula") { _ -> ok(obj("formula" to state.data.get("bonusFormula"))) }
        route("GET", "users/me/transactions") { c ->
            ok(c.user.list("x_transactions").reversed().map { t -> t.deepCopy().also { it.addProperty("url", server.abs(t.str("url"))) } })
        }
        route("GET", "users/me/penalties") { c -> ok(c.user.list("fines").filter { it.str("status") != "PAID" }) }
        route("POST", "penalties/{id}/pay") { c ->
            val fine = c.user.list("fines").firstOrNull { it.str("_id") == c.param("id") && it.str("status") != "PAID" }
                ?: throw notFound("Штраф ${c.param("id")}")
            state.charge(c.user, fine.int("moneyAmount"), "Оплата штрафа: ${fine.str("comment")}")
            fine.addProperty("status", "PAID")
            ok(null)
        }
        route("POST", "upload/image") { c ->
            val (type, bytes) = Multipart.firstFile(c.contentType, c.body) ?: throw bad("Нет файла")
            val id = state.nextId("image")
            state.files["$id.jpg"] = type to bytes
            ok(obj("url" to "${server.baseUrl}/files/$id.jpg", "type" to null, "comment" to null))
        }
    }

    private fun card(c: Call): JsonObject =
        state.cards(c.user).map { it.asJsonObject }.firstOrNull { it.str("bindingId") == c.param("id") }
            ?: throw notFound("Карта ${c.param("id")}")

    internal fun bonusMultiplier(amount: Int): Double =
        state.data.getAsJsonArray("bonusFormula").map { it.asJsonObject }
            .lastOrNull { amount >= it.int("gte") && amount <= it.int("lte") }?.get("multiplier")?.asDouble ?: 0.0

    /** A bank form of this stand-in that binds a card to [user] (see OtherRoutes). */
    internal fun bankForm(user: JsonObject): String {
        val id = state.nextId("form")
        user.addProperty("x_form", id)
        return "${server.baseUrl}/bank/form/$id"
    }

    // Registration chat -------------------------------------------------------------------------

    private class Step(val type: String, val action: String, val text: String, val button: String)

    private val steps = listOf(
        Step("ageRequirements", "accept", "Водителю должно быть не меньше 21 года и стаж от 2 лет.", "Подтверждаю"),
        Step("driverLicenseFrontSide", "image", "Сфотографируйте лицевую сторону водительского удостоверения.", "Сделать фото"),
        Step("driverLicenseBackSide", "image", "Теперь оборотную сторону удостоверения.", "Сделать фото"),
        Step("passportMainPage", "image", "Сфотографируйте главный разворот паспорта.", "Сделать фото"),
        Step("passportRegistrationPage", "image", "Теперь страницу с регистрацией.", "Сделать фото"),
        Step("passportSelfie", "image", "Сделайте селфи с паспортом.", "Сделать фото"),
        Step("email", "text", "Укажите e-mail для чеков.", "Добавить email"),
        Step("card", "url", "Привяжите банковскую карту.", "Добавить карту"),
        Step("contract", "accept", "Примите договор аренды.", "Подтверждаю"),
        Step("end", "accept", "Регистрация завершена.", "Готово")
    )

    private fun record(user: JsonObject): JsonObject {
        var index = user.int("x_step")
        if (steps[index].type == "card" && state.cards(user).size() > 0) {
            index++; user.addProperty("x_step", index)
        }
        val step = steps[index]
        val url = when (step.type) {
            "card" -> bankForm(user)
            "contract" -> server.abs(document("CAR_RENT_AGREEMENT").str("url"))
            else -> null
        }
        val messages = mutableListOf(obj("text" to step.text, "type" to "text", "data" to null))
        // The contract also comes as the chat's PDF message, so that it can be read before it is accepted.
        if (step.type == "contract") messages += obj("text" to "Договор аренды", "type" to "url", "data" to obj("url" to url))
        return obj(
            "status" to if (step.type == "end") "CONFIRM" else "NEW",
            "messages" to messages,
            "actions" to listOf(obj("text" to step.button, "type" to step.action, "data" to obj("url" to url), "analytics" to step.type)),
            "type" to step.type, "required" to (step.type != "end")
        )
    }

    private fun confirm(c: Call, type: String, check: () -> Unit): JsonObject {
        val index = c.user.int("x_step")
        if (steps[index].type != type) throw bad("Сейчас ожидается шаг ${steps[index].type}", Codes.WRONG_STEP)
        check()
        c.user.addProperty("x_step", index + 1)
        if (steps[index + 1].type == "end") {
            c.user.addProperty("status", "ACTIVE")
            listOf("PDPAgreement", "termsOfUse").forEach { c.user.getAsJsonObject(it).addProperty("confirmed", true) }
        }
        return ok(record(c.user))
    }

    private fun registration() {
        route("GET", "users/registration/state") { c -> ok(record(c.user)) }
        route("POST", "users/registration/email/confirm") { c ->
            confirm(c, "email") {
                val email = c.json.str("email") ?: ""
                if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw bad("Некорректный e-mail")
                c.user.addProperty("email", email)
            }
        }
        route("POST", "users/registration/card/confirm") { c ->
            if (steps[c.user.int("x_step")].type == "card") ok(record(c.user))
            else throw bad("Сейчас ожидается шаг ${steps[c.user.int("x_step")].type}", Codes.WRONG_STEP)
        }
        route("POST", "users/registration/{type}/confirm") { c ->
            val type = c.param("type")
            confirm(c, type) {
                val url = c.json.str("url")
                if (steps.first { it.type == type }.action == "image" && url.isNullOrEmpty()) throw bad("Нужна фотография")
                url?.let { c.user.array("x_documents").add(obj("type" to type, "url" to it)) }
            }
        }
    }

    // Multi-driver ------------------------------------------------------------------------------

    private fun inviteView(request: JsonObject): JsonObject {
        val owner = state.users.first { it.str("_id") == request.str("x_owner") }
        val order = state.orders.first { it.str("_id") == request.str("orderId") }
        val model = state.model(state.car(order.str("x_car")!!).str("manufacturer")!!)
        return obj(
            "_id" to request.str("_id"),
            "consumer" to obj("profile" to obj("name" to owner.getAsJsonObject("profile").str("name"))),
            "order" to obj("car" to obj("manufacturer" to obj("name" to model.str("name_full"))))
        )
    }

    private fun multidriver(c: Call, forInvitee: Boolean): JsonObject {
        val request = state.multidriverRequests.firstOrNull { it.str("_id") == c.param("multidriverRequestId") }
            ?: throw notFound("Приглашение ${c.param("multidriverRequestId")}")
        val mine = if (forInvitee) request.str("phone") == c.user.str("phone") else request.str("x_owner") == c.user.str("_id")
        if (!mine) throw notFound("Приглашение ${c.param("multidriverRequestId")}")
        return request
    }

    private fun other() {
        route("POST", "multidriver") { c ->
            val phone = c.json.str("phone") ?: throw bad("Не указан телефон")
            if (!phone.matches(Regex("7\\d{10}"))) throw bad("Неверный номер телефона", Codes.BAD_PHONE)
            val order = state.order(c.user, c.json.str("orderId") ?: throw bad("Не указан заказ"))
            if (!state.isActive(order)) throw ApiError(409, Codes.WRONG_STATUS, "Заказ завершён")
            val id = state.nextId("multidriver")
            val request = obj(
                "_id" to id, "agreementUrl" to "${server.baseUrl}/files/multidriver-$id.pdf", "phone" to phone,
                "orderId" to order.str("_id"), "x_owner" to c.user.str("_id"), "x_status" to "NEW", "x_agreement" to "NEW"
            )
            state.multidriverRequests += request
            ok(obj("multidriverRequest" to obj("agreementUrl" to request.str("agreementUrl"), "_id" to id)))
        }
        route("POST", "multidriver/{multidriverRequestId}/accept") { c -> multidriver(c, true).addProperty("x_status", "ACCEPTED"); ok(null) }
        route("POST", "multidriver/{multidriverRequestId}/discard") { c -> multidriver(c, true).addProperty("x_status", "DISCARDED"); ok(null) }
        route("POST", "multidriver/{multidriverRequestId}/agreement/accept") { c -> multidriver(c, false).addProperty("x_agreement", "ACCEPTED"); ok(null) }
        route("POST", "multidriver/{multidriverRequestId}/agreement/discard") { c ->
            val request = multidriver(c, false)
            request.addProperty("x_agreement", "DISCARDED")
            request.addProperty("x_status", "DISCARDED")
            ok(null)
        }
    }

    companion object {
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (d != 0) return d
            }
            return 0
        }
    }
}

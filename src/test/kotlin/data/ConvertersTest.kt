/*
 * Builds one Gson with the data source's DateTime, FromTo and GeoJson converters and the
 * car-service adapter factory, then checks how each one reads JSON and, where it writes, writes it
 * back. Dates keep their instant, ranges read plain days, GeoJSON keeps its text, and car services
 * choose their class from a type label.
 */
package data

import carsharing.anytime.datasource.DateTimeTypeConverter
import carsharing.anytime.datasource.FromToTypeConverter
import carsharing.anytime.datasource.GeoJsonDeserializer
import carsharing.anytime.datasource.entities.CarService
import carsharing.anytime.datasource.entities.FromTo
import carsharing.anytime.datasource.entities.UnlimitedMileageService
import carsharing.anytime.datasource.entities.WashingService
import carsharing.anytime.datasource.entities.carServiceAdapterFactory
import carsharing.anytime.datasource.entities.zone.GeoJson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConvertersTest {
    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(carServiceAdapterFactory)
        .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter())
        .registerTypeAdapter(FromTo::class.java, FromToTypeConverter())
        .registerTypeAdapter(GeoJson::class.java, GeoJsonDeserializer())
        .create()

    @Test
    fun `dates read ISO-8601 text and write it back, date ranges read day-only dates, GeoJSON stays raw`() {
        val time = gson.fromJson("\"2024-05-01T10:15:00.000+03:00\"", DateTime::class.java)
        // The offset +03:00 is applied, so 10:15 local time is the same instant as 07:15Z.
        assertEquals(DateTime.parse("2024-05-01T07:15:00.000Z").millis, time.millis)
        // Writing gives a quoted string. Once the quotes are stripped and the text is parsed
        // again, it gives the same millisecond.
        assertEquals(time.millis, DateTime.parse(gson.toJson(time).trim('"')).millis)

        val range = gson.fromJson("""{"from":"2024-05-01","to":"2024-05-03"}""", FromTo::class.java)
        assertEquals(LocalDate(2024, 5, 1), range.from.toLocalDate())
        assertEquals(LocalDate(2024, 5, 3), range.to.toLocalDate())
        // A day-only date is read as the start of that day.
        assertEquals(0, range.from.millisOfDay)

        val raw = """{"type":"FeatureCollection","features":[]}"""
        // The GeoJson object holds the unparsed JSON text exactly as it was given.
        assertEquals(raw, gson.fromJson(raw, GeoJson::class.java).json)
    }

    @Test
    fun `car services pick their subtype by the type label and write it back`() {
        val services = gson.fromJson(
            """[{"type":"UNLIMITED_MILEAGE","mileages":[]},
                {"type":"WASHING","status":"ORDERED","title":"Wash","startsAt":"2024-05-01T10:00:00.000Z","phone":"1"}]""",
            Array<CarService>::class.java
        )
        // UNLIMITED_MILEAGE is read as UnlimitedMileageService, and WASHING keeps fields such as
        // title.
        assertTrue(services[0] is UnlimitedMileageService)
        assertEquals("Wash", (services[1] as WashingService).title)
        // Writing with the CarService base type must include the type label again.
        assertTrue(gson.toJson(services[0], CarService::class.java).contains("\"type\":\"UNLIMITED_MILEAGE\""))

        val unknown = runCatching { gson.fromJson("""{"type":"TAXI"}""", CarService::class.java) }
        // An unknown label fails with JsonParseException instead of giving a default service.
        assertTrue(unknown.exceptionOrNull() is JsonParseException)
    }
}

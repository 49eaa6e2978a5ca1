/*
 * Checks that Gson, with ActionTypeConverter and ChatRecordTypeConverter registered, reads a chat
 * record's JSON into ChatRecordResponse. Plain fields are read by their serialized names, and the
 * type strings of messages and actions become ActionType values. The upper-case "TEXT" and the
 * lower-case "url" both map to an ActionType, and an unknown string such as "nope" gives a null
 * type instead of failing the whole parse.
 */
package dto

import carsharing.anytime.presentation.chat.dto.ActionType
import carsharing.anytime.presentation.chat.dto.ActionTypeConverter
import carsharing.anytime.presentation.chat.dto.ChatRecordType
import carsharing.anytime.presentation.chat.dto.ChatRecordTypeConverter
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ChatRecordParsingTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(ActionType::class.java, ActionTypeConverter())
        .registerTypeAdapter(ChatRecordType::class.java, ChatRecordTypeConverter())
        .create()

    @Test
    fun `chat record reads its serialized names and converts the type strings`() {
        val record = gson.fromJson(
            """{"status":"ok","required":true,"messages":[{"text":"hi","type":"TEXT"}],
               "actions":[{"text":"go","type":"url","analytics":"a"},{"text":"?","type":"nope"}]}""",
            ChatRecordResponse::class.java
        )
        assertEquals("ok", record.status)
        assertEquals(true, record.required)
        assertEquals(ActionType.TEXT, record.messages!![0].type)
        assertEquals(ActionType.URL, record.actions!![0].type)
        assertEquals("a", record.actions!![0].analytics)
        // The second action has an unknown type, so its type is null while the first action and
        // the rest of the record still parse.
        assertNull(record.actions!![1].type)
    }
}

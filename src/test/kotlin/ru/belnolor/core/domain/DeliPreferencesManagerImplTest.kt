/*
 * Checks that DeliPreferencesManagerImpl stores values in the SharedPreferences named "deli" so
 * that another manager on the same file reads them back. Missing keys give null, the passed
 * default, or false.
 */
package ru.belnolor.core.domain

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeliPreferencesManagerImplTest {

    /**
     * Every call builds a new manager on the same file, so the reader sees only what was stored,
     * not the writer's state.
     */
    private fun manager() = DeliPreferencesManagerImpl(
        RuntimeEnvironment.getApplication().getSharedPreferences("deli", Context.MODE_PRIVATE)
    )

    @Test
    fun `values written are read back by a new manager on the same preferences, absent keys give the defaults`() {
        val writer = manager()
        assertNull(writer.getString("token"))
        assertEquals("none", writer.getString("token", "none"))
        assertFalse(writer.getBoolean("shown"))

        writer.putString("token", "abc")
        writer.putBoolean("shown", true)

        val reader = manager()
        assertEquals("abc", reader.getString("token"))
        assertTrue(reader.getBoolean("shown"))
    }
}

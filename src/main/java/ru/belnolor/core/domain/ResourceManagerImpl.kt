/*
 * Implements ResourceManager on top of the given Context: it reads booleans, colors, dimensions,
 * integers, plurals, strings and arrays, opens raw resources and assets as streams, builds colors
 * from text, and writes plain text to the system clipboard. Resources are fetched from the Context
 * on each access rather than held, and the class keeps no state of its own.
 */
package ru.belnolor.core.domain

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.FloatRange
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import java.io.IOException
import java.io.InputStream

class ResourceManagerImpl(
    private val context: Context
) : ResourceManager {

    private val resources: Resources
        get() = context.resources

    override fun getBoolean(@BoolRes id: Int): Boolean {
        return resources.getBoolean(id)
    }

    override fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    override fun getDimensionPixelSize(@DimenRes id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }

    override fun getInt(@IntegerRes id: Int): Int {
        return resources.getInteger(id)
    }

    override fun getQuantityString(@PluralsRes id: Int, quantity: Int): String {
        // The quantity is passed twice: once to pick the plural form and once as the format
        // argument, so a pattern such as "%d items" yields "3 items" for quantity 3.
        return resources.getQuantityString(id, quantity, quantity)
    }

    override fun getString(@StringRes id: Int) = context.getString(id)

    override fun getString(@StringRes id: Int, vararg formatArgs: Any): String {
        return context.getString(id, *formatArgs)
    }

    override fun getStringArray(@ArrayRes id: Int) = resources.getStringArray(id)

    override fun getRaw(@RawRes id: Int): InputStream = resources.openRawResource(id)

    override fun parseColor(colorHex: String, @FloatRange(from = 0.0, to = 1.0) opacity: Float): Int {
        val color = Color.parseColor(colorHex)
        // Alpha is (opacity * 255).toInt(): opacity 0.5 gives 127, and 1.0 gives 255. Any alpha in
        // colorHex is replaced, and unparseable text makes Color.parseColor throw
        // IllegalArgumentException.
        return ColorUtils.setAlphaComponent(color, (opacity * 255).toInt())
    }

    @Throws(IOException::class)
    override fun getAssetByName(assetName: String): InputStream {
        val assetManager = context.assets
        return assetManager.open(assetName)
    }

    override fun putToClipboard(label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }
}

/*
 * Encodes bytes as Base64 text using Android's Base64, with NO_WRAP keeping the output on a single
 * line.
 */
package carsharing.anytime.datasource.mindbox

import android.util.Base64
import ru.belnolor.core.domain.Base64Encoder

class Base64EncoderImpl() : Base64Encoder {
    override fun encodeToString(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)
}

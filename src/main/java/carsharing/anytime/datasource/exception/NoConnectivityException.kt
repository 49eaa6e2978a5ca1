/*
 * An IOException with a fixed message, so IOException handlers also catch it.
 */
package carsharing.anytime.datasource.exception

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message: String?
        get() = "No connectivity exception"
}

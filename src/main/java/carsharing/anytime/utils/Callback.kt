/*
 * Declares a single no-argument action that implementers run on demand.
 */
package carsharing.anytime.utils

interface Callback {

    fun onAction()
}

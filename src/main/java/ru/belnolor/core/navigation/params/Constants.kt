/*
 * Shared bundle key for navigation parameters, internal to this module.
 */
package ru.belnolor.core.navigation.params

internal object Constants {

    const val PARAMS = "params"
}

/*
 * Contract for device locale and hardware description strings.
 */
package ru.belnolor.core.domain

interface DeviceSettingsManager {

    val language: String

    val manufacture: String

    val model: String
}

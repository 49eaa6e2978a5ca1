/*
 * Contract exposing two device identifiers: the system id and an app-generated one.
 */
package ru.belnolor.core.domain

interface DeviceIdentificationProvider {

    val androidId: String
    val generatedId: String
}

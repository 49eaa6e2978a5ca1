/*
 * Repository form of the device identification contract, adding no members of its own.
 */
package ru.belnolor.core.domain

interface DeviceIdentificationRepo : DeviceIdentificationProvider

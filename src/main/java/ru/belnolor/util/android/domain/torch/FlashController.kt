package ru.belnolor.util.android.domain.torch

/**
 * Interface for controlling flash-light
 */
interface FlashController {

    /**
     * Registers inner listeners
     */
    fun start()

    /**
     * Clears all allocated resources for flash-light
     */
    fun destroy()

    /**
     * Flag for describing devices flash availability
     */
    fun isAvailable(): Boolean

    /**
     * Unregisters all possible inner listeners
     */
    fun stop()

    /**
     * Switches flash on
     */
    fun on()

    /**
     * Subscribes to flash-light toggles
     */
    fun onToggle(listener: (isOn: Boolean) -> Unit)

    /**
     * Switches flash off
     */
    fun off()
}

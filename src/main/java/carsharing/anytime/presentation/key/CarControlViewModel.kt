/*
 * Sends open, close and flash commands for the bound car through OpenCarApi and turns each outcome
 * into LiveData for the key screen. bindOrder must run first, because car and currentOrder are
 * lateinit and bindOrder also sets closing from the car's telematics. Only one command runs at a
 * time. sendCommand claims pendingCommand, and onCommandSuccess or handleError releases it,
 * posting a KeyViewState and a status text. On success they also post finished and update the
 * local telematics.
 */
package carsharing.anytime.presentation.key

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.Car
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.utils.Event
import com.google.gson.Gson
import app.repository.OpenCarApi
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import io.reactivex.android.schedulers.AndroidSchedulers

class CarControlViewModel(
    private val api: OpenCarApi,
    private val stringResources: ResourceProvider
) : ViewModel() {

    lateinit var car: Car
    lateinit var currentOrder: CurrentOrderData

    private val viewStateData = MutableLiveData<KeyViewState>()
    val viewState: LiveData<KeyViewState>
        get() = viewStateData
    private val commandResultData = MutableLiveData<Event<Boolean>>()
    val commandResult: LiveData<Event<Boolean>>
        get() = commandResultData
    val finished = MutableLiveData<Boolean>()
    val statusText = MutableLiveData<String>()
    /**
     * True when the car is treated as open, so the next user action is a close. It is set from
     * telematics on bind and flipped by each command result.
     */
    var closing = false
    /**
     * Set by open and close but not by flash, so flashing alone never marks a command as issued.
     */
    var commandIssued = false
        private set

    // Command waiting for the server's answer; null while none is running.
    private var pendingCommand: CarControlCommand? = null

    @SuppressLint("CheckResult")
    private fun updateStatusText() {
        // The status reads the close or open prompt, then a line break, then the manufacturer
        // name.
        statusText.value = (if (closing) stringResources.getString(R.string.key_close_actions) else stringResources.getString(R.string.key_open_actions)) + "\n" + car.manufacturer.name
    }

    /**
     * The car counts as open if any one of fuel pump, ignition, lock or doors is open.
     */
    private fun hasOpenTelematics(): Boolean = car.let { c ->
        c.telematics.let {
            it.fuelPumpOpen || it.ignitionOn || it.lockOpen || it.doorsOpen
        }
    }

    @SuppressLint("CheckResult")
    fun openCar() {
        commandIssued = true
        sendCommand(CarControlCommand.OPEN)
    }

    @SuppressLint("CheckResult")
    fun closeCar() {
        commandIssued = true
        sendCommand(CarControlCommand.CLOSE)
    }

    @SuppressLint("CheckResult")
    fun flashCar() {
        sendCommand(CarControlCommand.FLASH)
    }

    /**
     * Mirrors a command result in the order's car. Open sets only doors and lock, while close
     * clears all four flags that hasOpenTelematics checks.
     */
    @Synchronized
    private fun setTelematicsState(open: Boolean) {
        if (open) {
            currentOrder.car.telematics.run {
                doorsOpen = true
                lockOpen = true
            }
        } else {
            currentOrder.car.telematics.run {
                fuelPumpOpen = false
                ignitionOn = false
                lockOpen = false
                doorsOpen = false
            }
        }
    }

    @Synchronized
    private fun handleError(
        error: CarControlsInteractorError = CarControlsInteractorError.UNDEFINED_ERROR,
        message: String? = stringResources.getString(R.string.unknown_error)
    ) {
        // Taking pendingCommand and clearing it inside let means each result is handled once and
        // frees the slot for the next command.
        pendingCommand?.let {
            pendingCommand = null

            when (it) {
                CarControlCommand.FLASH -> viewStateData.postValue(KeyViewState.ProgressBarHide)
                CarControlCommand.CLOSE -> viewStateData.postValue(KeyViewState.ErrorClose)
                CarControlCommand.OPEN -> viewStateData.postValue(KeyViewState.ErrorOpen)
            }

            when (it) {
                CarControlCommand.FLASH -> message?.let { text -> statusText.postValue(text) }
                // A failed close leaves the car still to be closed, so closing is true. A failed
                // open sets closing back to false.
                CarControlCommand.CLOSE -> {
                    closing = true
                    message?.let { text -> statusText.postValue(text) }
                }
                CarControlCommand.OPEN -> {
                    closing = false
                    message?.let { text -> statusText.postValue(text) }
                }
            }

            // Only BLUETOOTH_DISABLED reaches commandResult. Other errors are reported through the
            // view state and status text only.
            when (error) {
                CarControlsInteractorError.BLUETOOTH_DISABLED -> commandResultData.value =
                    Event(true)
                else -> {
                }
            }
        }
    }

    private fun sendCommand(command: CarControlCommand) {
        if (pendingCommand == null) {
            val currentCar = car
            pendingCommand = command
            // The request carries the car id and the command's value, and results are observed on
            // the main thread.
            api.openCar(currentCar._id, command.value)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    when (command) {
                        CarControlCommand.FLASH -> viewStateData.value = KeyViewState.ProgressBarShow
                        CarControlCommand.CLOSE -> viewStateData.value = KeyViewState.LoadingToClose
                        CarControlCommand.OPEN -> viewStateData.value = KeyViewState.LoadingToOpen
                    }
                }
                .subscribe({
                    if (it.isSuccessful) {
                        onCommandSuccess()
                    } else {
                        handleError(
                            message = (runCatching {
                                Gson().fromJson(
                                    it.errorBody()?.string(),
                                    ErrorResponse::class.java
                                )
                            }.getOrNull() as? ErrorResponse)?.error?.message
                                ?: stringResources.getString(R.string.unknown_error)
                        )
                    }
                }, {
                    // Stream errors use the defaults, UNDEFINED_ERROR and the unknown_error text.
                    handleError()
                })
        } else {
            // A second command while one is pending sends no request and only shows a status
            // message.
            statusText.value = stringResources.getString(R.string.car_command_in_progress_error)
        }
    }

    @Synchronized
    private fun onCommandSuccess() =
        pendingCommand?.let {
            pendingCommand = null

            when (it) {
                CarControlCommand.FLASH -> viewStateData.postValue(KeyViewState.ProgressBarHide)
                CarControlCommand.CLOSE -> viewStateData.postValue(KeyViewState.FinishClose)
                CarControlCommand.OPEN -> viewStateData.postValue(KeyViewState.FinishOpen)
            }

            when (it) {
                CarControlCommand.FLASH -> {
                    finished.postValue(true)
                }
                CarControlCommand.CLOSE -> {
                    closing = false
                    setTelematicsState(false)
                    finished.postValue(true)
                }
                CarControlCommand.OPEN -> {
                    // After a successful open the car counts as open, so closing becomes true and
                    // the next action offered is a close.
                    closing = true
                    setTelematicsState(true)
                    finished.postValue(true)
                }
            }
        }

    fun bindOrder(data: CurrentOrderData) {
        currentOrder = data
        car = data.car
        closing = hasOpenTelematics()
        updateStatusText()
    }
}

/*
 * Keeps the state of a time-purchase screen in LiveData that fragments read from a shared
 * instance. loadBonuses fetches the bonus formula, keeps it in multipliers and turns it into
 * tiers. selectTime looks up the bonus percent in those multipliers, so it yields 0 until loading
 * has filled them. buyTimes sends a purchase and reports through success and viewState. Both
 * requests switch to the main thread before their callbacks, which lets them assign LiveData
 * values directly, and both hold loading at true while they run.
 */
package carsharing.anytime.presentation.replenishment

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.datasource.entities.BonusMultiplier
import carsharing.anytime.datasource.entities.BonusesResponse
import com.google.gson.Gson
import app.repository.BonusesApi
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

class BuyTimesViewModel(private val repository: BonusesApi) : ViewModel() {
    val timeData = MutableLiveData<Int>()

    private val defaultTime = 1000
    var selectedValue = 0
        private set
    var multipliers = listOf<BonusMultiplier>()
    val viewState = MutableLiveData<ViewState>()

    val bonusPercent = MutableLiveData<Int>()
    val success = MutableLiveData<Boolean>()
    val selectedTimeData = MutableLiveData<Int>()
    val amount = MutableLiveData<Int>()
    val tiers = MutableLiveData<List<BonusTier>>()
    var selectedIndex: Int = -1
    val indexData = MutableLiveData<Int>()

    val loading = MutableLiveData<Boolean>()

    @SuppressLint("CheckResult")
    fun loadBonuses() {
        repository.getBonuses()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoadStart() }
            .doFinally { onLoadFinish() }
            .subscribe({ onBonusesLoaded(it) }, {
                printError(it)
                // As for an unsuccessful answer: no tiers, so the pager still gets its free-amount page.
                tiers.value = emptyList()
            })
    }

    private fun onLoadStart() {
        loading.value = true
    }

    private fun onBonusesLoaded(response: Response<BonusesResponse>) {
        val gson = Gson()
        Log.d("bonuses", gson.toJson(response.body()?.data))
        // A missing body or formula leaves an empty list, which gives no tiers and a 0 percent for
        // every selectTime call.
        multipliers = response.body()?.data?.formula ?: emptyList()
        val tiersList = arrayListOf<BonusTier>()
        multipliers.forEach {
            // Only entries whose lower bound exceeds 1 become tiers; e.g. gte 5000 with multiplier
            // 0.1 gives bonusValue 500 and percent 10, both truncated by toInt.
            if (it.gte > 1) {
                tiersList.add(
                    BonusTier(
                        amount = it.gte,
                        bonusValue = (it.gte * it.multiplier).toInt(),
                        percent = (it.multiplier * 100).toInt()
                    )
                )
            }
        }
        // postValue hands the list over on a later main-loop pass, so tiers.value still holds the
        // old list right after this returns.
        tiers.postValue(tiersList)
    }

    private fun onLoadFinish() {
        loading.value = false
    }

    fun publishSelectedTime() {
        selectedTimeData.value = selectedValue
    }

    @SuppressLint("CheckResult")
    fun buyTimes(amount: Int) {
        // Failures raised as errors and unsuccessful HTTP responses both reach viewState.
        repository.getBuyTimes(amount)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onAddStart() }
            .doFinally { onAddFinally() }
            .subscribe({ onAddResult(it) }, {
                it.ignore()
                viewState.value = ViewState.ERROR
            })
    }

    private fun onAddStart() {
        loading.value = true
    }

    private fun onAddFinally() {
        loading.value = false
        // doFinally runs after onAddResult, so a successful purchase sets success to true and then
        // straight back to false.
        success.value = false
    }

    private fun onAddResult(it: Response<*>) {
        if (it.isSuccessful) {
            success.value = true
        } else {
            viewState.value = ViewState.ERROR
        }
    }

    fun selectTime(time: Int, useDefault: Boolean = false) {
        var percent = 0.0
        // Every entry is checked, and the last one whose gte..lte range holds time wins; e.g. time
        // 5000 against a range 3000..6000 with multiplier 0.1 gives bonusPercent 10, and no match
        // gives 0.
        multipliers.forEach {
            if (time in it.gte..it.lte) {
                percent = it.multiplier
            }
        }
        bonusPercent.value = (percent * 100).toInt()

        // useDefault only changes what timeData shows; selectedValue below still takes time.
        if (useDefault) {
            timeData.value = defaultTime
        } else {
            timeData.value = time
        }
        selectedValue = time
    }

    fun publishIndex() {
        indexData.value = selectedIndex
    }

    fun onIndexChanged(index: Int) {

    }

    private fun Throwable.ignore() {
    }

    private fun printError(it: Throwable) {
        it.printStackTrace()
    }

    enum class ViewState {
        NORMAL, ERROR
    }
}

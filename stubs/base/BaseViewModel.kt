// Stand-in for the identity-verification SDK's base view model (its core module is not in the
// tree), which the SNS view models extend: result carries a failed load to the screen.
package base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import events.Result

abstract class BaseViewModel : ViewModel() {
    val result = MutableLiveData<Result<Any>>()
}

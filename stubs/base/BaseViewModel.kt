// Stand-in for the identity-verification SDK's base view model (its core module is not in the
// tree), which the SNS view models extend: result carries a failed load to the screen, the document
// event a document the user picked, the link event a link the user tapped.
package base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.utils.Event
import com.ixrevan.sns.core.data.model.Document
import events.Result

abstract class BaseViewModel : ViewModel() {
    val result = MutableLiveData<Result<Any>>()

    private val documentEvent = MutableLiveData<Event<Document>>()
    val linkEvent = MutableLiveData<Event<String>>()

    fun documentEvent(): MutableLiveData<Event<Document>> = documentEvent

    fun onLinkClicked(url: String) {
        linkEvent.value = Event(url)
    }
}

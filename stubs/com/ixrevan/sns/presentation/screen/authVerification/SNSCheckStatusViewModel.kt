// Stand-in for the identity-verification SDK's status-checking view model (its source is not in the
// tree): the view model of the code-check result screen, which reads everything from its arguments,
// and the base of the document selector's, which reports failed loads through errorLiveData.
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import carsharing.anytime.utils.Event

open class SNSCheckStatusViewModel : BaseViewModel() {
    val errorLiveData = MutableLiveData<Event<Exception>>()
}

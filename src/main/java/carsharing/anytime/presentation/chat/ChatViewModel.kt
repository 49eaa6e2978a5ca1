/*
 * Runs a server-driven chat: each request to messageRepository returns a ChatRecordResponse, and
 * handleChatResponse appends its mapped messages to messageList, then replaces status,
 * currentAction and recordType, which the next request and the UI LiveData read. onActionClick
 * dispatches on the current action. Image uploads go through chatRepository, append a user image
 * entry, then send the returned URL back keyed by the record type name. Analytics for a step are
 * sent from the state held before a response overwrites it, so the order inside handleChatResponse
 * matters. Every subscription goes into one CompositeDisposable that onCleared disposes.
 */
package carsharing.anytime.presentation.chat

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import carsharing.anytime.analytics.AnalyticEvents
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.ErrorResponse
import carsharing.anytime.presentation.chat.dto.ActionType
import carsharing.anytime.presentation.chat.dto.ChatRecordType
import carsharing.anytime.presentation.chat.dto.Status
import carsharing.anytime.utils.ActivityHelper

import com.google.gson.Gson

import dto.ActionDto
import dto.ChatRecordResponse

import io.reactivex.disposables.Disposable

import java.io.File

import app.repository.AttachmentApi
import app.repository.ProfileApi
import app.repository.ServiceClient

import retrofit2.Response

import ru.belnolor.analytics.Analytics

import io.reactivex.Single

class ChatViewModel(
    private val chatRepository: AttachmentApi,
    private val profileRepository: ProfileApi,
    private val messageRepository: ServiceClient,
    private val analyticsEvents: AnalyticEvents,
    private val analytics: Analytics,
    private val userSession: ActivityHelper
) : ViewModel() {


    val profile = MutableLiveData<UserData>()
    /**
     * Every subscription made here is added so onCleared can dispose them together.
     */
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    val loading = MutableLiveData<Boolean>()
    /**
     * Set to the shared messageList itself each time, not a copy, and may hold null entries from
     * MessageMapper.
     */
    val messages = MutableLiveData<List<ChatMessage?>>()
    /**
     * First action of the latest response, or null; it picks the button label, whether send is
     * enabled and what onActionClick does.
     */
    var currentAction: ActionDto? = null
        private set
    /**
     * Its typeName is the id sent with getById and getByPair; null sends an empty id.
     */
    var recordType: ChatRecordType? = null
        private set
    /**
     * Parsed from the response's status string; RETRY makes the next trackRecordAnalytics send
     * only the retake event.
     */
    private var status: Status = Status.UNKNOWN
    val attachmentVisible = MutableLiveData<Boolean>()
    val actionLabel = MutableLiveData<String>()
    val documentActionVisible = MutableLiveData<Boolean>()
    val chatEnded = MutableLiveData<Boolean>()
    val urlActionVisible = MutableLiveData<Boolean>()
    val sendEnabled = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()

    /**
     * Always the first entry of messageList, restored whenever the list is reset.
     */
    private val avatarMessage = ChatMessage(view = MessageView.BOT_AVATAR)
    private val messageList = mutableListOf<ChatMessage?>(avatarMessage)

    /**
     * Driver-license sides give two frame names, passport pages and selfie one each, and any other
     * type, null included, an array holding one empty string.
     */
    fun getFrameNames(): Array<String> {
        return when (recordType) {
            ChatRecordType.DRIVER_LICENSE_FRONT_SIDE -> {
                val main = "vu_frame"
                val old = "vu_old_frame"
                arrayOf(main, old)
            }

            ChatRecordType.DRIVER_LICENSE_BACK_SIDE -> {
                val back = "vu_frame_back"
                val backOld = "vu_old_frame_back"
                arrayOf(back, backOld)
            }

            ChatRecordType.PASSPORT_MAIN_PAGE -> {
                val passportFrame = "passport_front_frame"
                arrayOf(passportFrame)
            }

            ChatRecordType.PASSPORT_REGISTRATION_PAGE -> {
                val registerFrame = "propiska_frame"
                return arrayOf(registerFrame)
            }

            ChatRecordType.PASSPORT_SELFIE -> {
                val passportFrame = "passport_selfie_frame"
                arrayOf(passportFrame)
            }

            else -> arrayOf("")
        }
    }

    /**
     * Stores the user id in the session only when the response succeeded and carries a UserData
     * with a non-null _id; a failed response, a null body or data, or a null id clears it instead.
     */
    private fun handleProfileResponse(response: Response<*>) {
        if (response.isSuccessful) {
            val body = response.body() as BaseResponse<*>?
            val userData = body?.data as UserData?
            profile.value = userData
            userData?._id?.let { userId: String ->
                userSession.setUserId(userId)
            } ?: clearSession()
        } else {
            clearSession()
        }
    }

    /**
     * A network or parsing failure also clears the stored user id before logging.
     */
    private fun handleProfileError(e: Throwable) {
        clearSession()
        timber.log.Timber.e(e, "Failed getting profile")
    }

    /**
     * Enables send for image, accept, text, URL and reject actions; no action or any other type
     * disables it. Called after failures to restore the state the current action allows.
     */
    private fun updateSendEnabled() {
        when (currentAction?.type) {
            ActionType.IMAGE,
            ActionType.ACCEPT,
            ActionType.TEXT,
            ActionType.URL,
            ActionType.REJECT -> sendEnabled.postValue(true)

            else -> sendEnabled.postValue(false)
        }
    }

    private fun handleChatResponse(response: ChatRecordResponse) {
        // Uses the record type that was current before this response
        trackRecordAnalytics()
        // A null message list is treated as empty, so the state below still updates.
        val messages = response.messages ?: emptyList()
        val mapped = MessageMapper.toMessages(messages)
        val newRecordType = response.type
        // A greeting record resets the list to the avatar before adding, so history restarts; any
        // other type appends.
        updateMessages(mapped, newRecordType?.typeName == MessageType.greeting.name)
        // Null status falls back to UNKNOWN; otherwise the string must match a Status constant
        // name exactly, since valueOf throws for anything else.
        status = response.status?.let { Status.valueOf(it) } ?: Status.UNKNOWN
        // Only the first action is used; a null or empty list leaves no action, so the label
        // becomes noAction.
        currentAction = response.actions?.firstOrNull()
        updateActionLabel()
        // Must stay after trackRecordAnalytics; assigning it earlier would report the new stage as
        // the one uploaded.
        recordType = newRecordType
        // Reaching the WAIT stage sends the waiting-for-confirmation event and flags the session
        // as waiting.
        if (recordType == ChatRecordType.WAIT) {
            analytics.send(analyticsEvents.regWaitingForConfirmationEvent())
            userSession.setWaiting(true)
        }
    }

    /**
     * Each show helper only ever sets its flag to true; nothing in this class sets it back.
     */
    private fun showAttachment() {
        attachmentVisible.value = true
    }

    private fun showUrlAction() {
        urlActionVisible.value = true
    }

    private fun showDocumentAction() {
        documentActionVisible.value = true
    }

    private fun clearSession() {
        userSession.setUserId(null)
    }

    /**
     * Reached only from onActionClick's ACCEPT branch, so currentAction is non-null at the !!.
     * Echoes the action text as a user message, then asks the server for the next record by the
     * current type name.
     */
    private fun sendRecordMessage() {
        when (recordType) {
            ChatRecordType.AGE_REQUIREMENTS -> analytics.send(analyticsEvents.reg21_2ConfirmedEvent())
            ChatRecordType.CONTRACT -> analytics.send(analyticsEvents.regTermsConfirmedEvent())
            else -> {}
        }
        val messages = listOf(ChatMessage(view = MessageView.USER, text = currentAction!!.text, data = ""))
        updateMessages(messages, false)
        val id = recordType?.typeName ?: ""
        subscribeWithLoading(messageRepository.getById(id))
    }

    /**
     * A RETRY status sends only the retake event; otherwise the stage just answered picks one
     * upload event, and other stages send nothing.
     */
    private fun trackRecordAnalytics() {
        if (status == Status.RETRY) {
            analytics.send(analyticsEvents.regDocsRetakenEvent())
            return
        }
        when (recordType) {
            ChatRecordType.DRIVER_LICENSE_FRONT_SIDE -> {
                analytics.send(analyticsEvents.regDriverLicenceFirstUploadedEvent())
            }

            ChatRecordType.DRIVER_LICENSE_BACK_SIDE -> {
                analytics.send(analyticsEvents.regDriverLicenceSecondUploadedEvent())
            }

            ChatRecordType.PASSPORT_MAIN_PAGE -> analytics.send(analyticsEvents.regPassportFirstUploadedEvent())
            ChatRecordType.PASSPORT_REGISTRATION_PAGE -> analytics.send(analyticsEvents.regPassportSecondUploadedEvent())
            ChatRecordType.PASSPORT_SELFIE -> analytics.send(analyticsEvents.regPassportSelfieUploadedEvent())
            else -> {}
        }
    }

    /**
     * Sends the uploaded file's URL together with the current record type name; the response then
     * drives the chat like any other.
     */
    private fun sendAttachmentUrl(url: String) {
        subscribeWithLoading(
            messageRepository.getByPair(
                id = (recordType?.typeName ?: ""),
                value = url
            )
        )
    }

    /**
     * With reset, [avatar, a, b] plus [c] becomes [avatar, c]; without it, [avatar, a, b, c]. Uses
     * setValue, so it must run on the main thread, which the callers' observeOn ensures.
     */
    private fun updateMessages(list: List<ChatMessage?>, reset: Boolean) {
        if (reset) {
            messageList.clear()
            messageList.add(avatarMessage)
        }
        messageList.addAll(list)
        messages.value = messageList
    }

    /**
     * Null and REJECT post the noAction marker; a type not listed, such as END, leaves the
     * previous label unchanged.
     */
    private fun updateActionLabel() {
        when (currentAction?.type) {
            null -> actionLabel.postValue("noAction")
            ActionType.IMAGE -> actionLabel.postValue("СДЕЛАТЬ ФОТО")
            ActionType.ACCEPT -> actionLabel.postValue("ПОДТВЕРЖДАЮ")
            ActionType.TEXT -> actionLabel.postValue("ДОБАВИТЬ EMAIL")
            ActionType.URL -> actionLabel.postValue("ДОБАВИТЬ КАРТУ")
            ActionType.REJECT -> actionLabel.postValue("noAction")
            else -> {}
        }
    }

    /**
     * Runs the request on the io scheduler and handles results on the main thread. Subscribing
     * disables send; success goes to handleChatResponse and failure to postError. It sets no
     * loading flag.
     */
    private fun subscribeWithLoading(single: Single<ChatRecordResponse>): Disposable {
        return single.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(::onRequestStarted)
            .subscribe(::onRequestSucceeded, { onRequestFailed(it) })
            .also { disposables.add(it) }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onRequestStarted(disposable: Disposable) {
        sendEnabled.postValue(false)
    }

    private fun onRequestSucceeded(response: ChatRecordResponse) {
        handleChatResponse(response)
    }

    private fun onRequestFailed(e: Throwable) {
        postError(e.message)
    }

    @SuppressLint("CheckResult")
    fun loadProfile() {
        profileRepository.getUserData()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::handleProfileResponse, ::handleProfileError)
            .also { disposables.add(it) }
    }

    /**
     * A null message posts nothing, but the send button state is still recomputed.
     */
    private fun postError(message: String?) {
        if (message != null) {
            errorMessage.postValue(message)
        }
        updateSendEnabled()
    }

    fun uploadImage(file: String) {
        uploadFile(file)
    }

    /**
     * An END record type ends the chat whatever the action is; REJECT or no action does nothing.
     */
    fun onActionClick() {
        if (recordType == ChatRecordType.END) {
            endChat()
            return
        }
        when (currentAction?.type) {
            ActionType.IMAGE -> showAttachment()
            ActionType.ACCEPT -> sendRecordMessage()
            ActionType.TEXT -> showDocumentAction()
            ActionType.URL -> showUrlAction()
            ActionType.END -> endChat()
            else -> {}
        }
    }

    fun loadChatHistory() {
        subscribeWithLoading(messageRepository.getAll())
    }

    fun sendMessage(message: String) {
        // The typed text is passed as the query; it is not added to messageList here, only what
        // the response returns.
        subscribeWithLoading(messageRepository.getByQuery(message))
    }

    fun loadRecords() {
        subscribeWithLoading(messageRepository.getDefault())
    }

    @SuppressLint("CheckResult")
    fun uploadFile(file: String) {
        chatRepository.uploadAttachment(file)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe { onUploadStarted(it) }
            .doFinally { onUploadFinished() }
            .subscribe({ response ->
                handleUploadResponse(file, response)
            }, { error ->
                handleUploadError(error)
            })
            .also { disposables.add(it) }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUploadStarted(disposable: Disposable) {
        sendEnabled.postValue(false)
        loading.postValue(true)
    }

    private fun onUploadFinished() {
        loading.postValue(false)
    }

    private fun handleUploadResponse(file: String, response: Response<*>) {
        if (response.isSuccessful) {
            val baseResponse = response.body() as BaseResponse<*>?
            baseResponse?.let {
                // The user image entry carries the record type name as text and the local File
                // built from the path.
                val attachment = MessageView.USER_IMAGE
                val id = (recordType?.typeName ?: "")
                val fileObj = File(file)
                val message = ChatMessage(
                    view = attachment,
                    text = id,
                    data = "",
                    file = fileObj
                )
                updateMessages(
                    list = listOf(message),
                    reset = false
                )

                // The body's data is read as an Attachment, and its url is what the server
                // receives next.
                val url = (it.data as Attachment).url
                sendAttachmentUrl(url)
            }
        } else {
            // The error body is parsed as ErrorResponse to get a message for postError. A body
            // without one gives null, which postError skips.
            val error = runCatching {
                Gson().fromJson(
                    response.errorBody()?.string(),
                    ErrorResponse::class.java
                )
            }.getOrNull()?.error
            postError(error?.message)
        }
    }

    /**
     * Unlike postError, this sets errorMessage even when the message is null.
     */
    private fun handleUploadError(e: Throwable) {
        errorMessage.value = e.message
        updateSendEnabled()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any request still running, so no callback updates LiveData after the ViewModel
        // is cleared.
        disposables.dispose()
    }

    fun endChat() {
        // Only ever set to true in this class.
        chatEnded.value = true
    }
}

/*
 * Registration chat screen driven by ChatViewModel: it observes the view model's LiveData, renders
 * messages in a RecyclerView and turns flags into launches of other screens. The camera, email and
 * bank-card screens are started for results under request codes 1, 33 and 34, and onActivityResult
 * hands their output back to the view model. An action button, shown or hidden through
 * sendEnabled, forwards taps to onActionClick. Document links open through a Navigator built in
 * onStart, and a support dialog opens from the chat icon.
 */
package carsharing.anytime.presentation.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.camera.CameraActivity
import carsharing.anytime.presentation.chat.dto.ChatRecordType
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.utils.setSafeOnClickListener
import navigation.Navigator
import navigationbuilder.NavigatorBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChatActivity : BaseActivity() {

    override val statusBarType = TypeStatusBar.LIGHT

    private val chatViewModel by viewModel<ChatViewModel>()

    /**
     * The bindings in onCreate decide what each observer reacts to: cardObserver is bound to
     * chatEnded and opens the success screen, emailObserver to documentActionVisible, and
     * bankCardObserver to urlActionVisible.
     */
    private val cameraObserver = Observer<Boolean> { onCameraAllowed(it) }

    private val cardObserver = Observer<Boolean> { onCameraRequested(it) }

    private val emailObserver = Observer<Boolean> { onEmailRequested(it) }

    private val bankCardObserver = Observer<Boolean> { onBankCardRequested(it) }

    private val actionTextObserver = Observer<String> { onActionText(it) }

    private val progressObserver = Observer<Boolean> { showProgress(it) }

    /**
     * Null entries from the view model are dropped before reaching the adapter.
     */
    private val messagesObserver = Observer<List<ChatMessage?>> { submitMessages(it.filterNotNull()) }

    private val showActionButtonObserver = Observer<Boolean> { showActionButton(it) }

    private val profileObserver = Observer<UserData> { onProfileLoaded(it) }

    /**
     * Error text is shown as a toast through openDocument.
     */
    private val errorObserver = Observer<String> { openDocument(it) }

    private val routeListener = object : ChatAdapter.OnDocumentClickListener {
        // The document URL is appended to the viewer address as the url query value;
        // requireNavigator throws if onStart has not yet run.
        override fun onDocumentClick(url: String) {
            // Documents are opened through the Google Docs viewer
            requireNavigator().open(
                this@ChatActivity,
                Uri.parse("http://docs.google.com/gview?embedded=true&url=$url")
            )
        }
    }

    /**
     * Filled from the loaded profile; it stays null until then, and openCamera passes an empty
     * string in that case.
     */
    private var userId: String? = null

    private var navigator: Navigator? = null

    private var adapter: ChatAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)

        findViewById<ImageView>(ResourceIds.chatIcon).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.chatIcon).setImageResource(R.drawable.ic_bubble)

        findViewById<ImageView>(ResourceIds.chatIcon).setOnClickListener {
            openContactDialog()
        }

        findViewById<RecyclerView>(ResourceIds.messagesRecycler).layoutManager =
            LinearLayoutManager(this)

        adapter = ChatAdapter().apply {
            documentClickListener = routeListener
        }

        findViewById<RecyclerView>(ResourceIds.messagesRecycler).adapter = adapter

        // Observers are registered before loadProfile and loadRecords so their first results reach
        // the screen; errorMessage is observed after the loads, but LiveData still delivers its
        // latest value on subscribe.
        chatViewModel.apply {
            messages.observe(this@ChatActivity, messagesObserver)
            attachmentVisible.observe(this@ChatActivity, cameraObserver)
            actionLabel.observe(this@ChatActivity, actionTextObserver)
            profile.observe(this@ChatActivity, profileObserver)
            chatEnded.observe(this@ChatActivity, cardObserver)
            documentActionVisible.observe(this@ChatActivity, emailObserver)
            urlActionVisible.observe(this@ChatActivity, bankCardObserver)
            loading.observe(this@ChatActivity, progressObserver)
            sendEnabled.observe(this@ChatActivity, showActionButtonObserver)
            loadProfile()
            loadRecords()
            errorMessage.observe(this@ChatActivity, errorObserver)
            findViewById<TextView>(ResourceIds.actionButton).setSafeOnClickListener {
                chatViewModel.onActionClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is the camera; a result without an "image_path" extra is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val imagePath = data?.getStringExtra("image_path")
            if (imagePath != null) {
                chatViewModel.uploadImage(imagePath)
            }
        }

        // Request code 33 is AddEmailActivity; a missing extra sends an empty string.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            val email = data?.getStringExtra("email") ?: ""
            chatViewModel.sendMessage(email)
        }

        // Request code 34 is BankCardActivity; any result other than OK, including a back-press
        // cancellation, shows the error toast.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(
                    this@ChatActivity,
                    "Успешно привязали карту",
                    Toast.LENGTH_LONG
                ).show()
                // On success the history is reloaded and the action button is hidden straight away
                // instead of waiting for sendEnabled.
                chatViewModel.loadChatHistory()
                findViewById<TextView>(ResourceIds.actionButton).visibility = View.INVISIBLE
            } else {
                Toast.makeText(this@ChatActivity, "Ошибка", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Builds the support dialog. Its three actions each send an analytics event before calling
     * support, opening the Telegram channel or opening the bot, and a fourth back action has no
     * handler.
     */
    private fun openContactDialog() {
        ActionAlertDialog().apply {
            firstAction = ActionAlertDialog.Action(
                text = getString(R.string.call)
            ) {
                analytics.send(analyticsTracker.supportRegistrationPhoneTapEvent())
                callSupport()
            }
            secondAction = ActionAlertDialog.Action(
                text = getString(R.string.write_telegram)
            ) {
                analytics.send(analyticsTracker.supportRegistrationChatTapEvent())
                openTelegramChannel()
            }
            thirdAction = ActionAlertDialog.Action(
                text = getString(R.string.auto_guide)
            ) {
                analytics.send(analyticsTracker.supportRegistrationBotcarsTapEvent())
                openTelegramBot()
            }
            ninthAction = ActionAlertDialog.Action(
                text = getString(R.string.back)
            )
        }.also {
            it.showOn(supportFragmentManager)
        }
    }

    private fun openEmail() {
        Intent(this@ChatActivity, AddEmailActivity::class.java).also {
            startActivityForResult(it, 33)
        }
    }

    fun setNavigator(navigator: Navigator) {
        this.navigator = navigator
    }

    /**
     * The navigator is rebuilt on every start, replacing any one set earlier through setNavigator;
     * its base is the same viewer address the document listener builds on.
     */
    override fun onStart() {
        super.onStart()

        val navigator =
            NavigatorBuilder(Uri.parse("http://docs.google.com/gview?embedded=true&url="))
                .setColor(ContextCompat.getColor(this, R.color.gray)).build()

        setNavigator(navigator)
    }

    /**
     * The other observers are bound to this activity's lifecycle, and LiveData removes them when
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatViewModel.messages.removeObserver(messagesObserver)
    }

    private fun onProfileLoaded(data: UserData) {
        userId = data._id
        analytics.send(analyticsTracker.regMainScreen())
    }

    private fun openCamera() {
        // The two titles go alongside the frame names from the view model; the last argument is
        // true only when the current record type is PASSPORT_SELFIE.
        val frameNames = chatViewModel.getFrameNames()
        val titles = arrayOf("Новый образец", "Старый образец")
        CameraActivity.createIntent(
            this,
            frameNames,
            titles,
            userId ?: "",
            ChatRecordType.PASSPORT_SELFIE == chatViewModel.recordType
        ).also {
            startActivityForResult(it, 1)
        }
    }

    private fun openDocument(document: String) = showToast(document)

    private fun onChatReady() {
        analytics.send(analyticsTracker.regSuccessfulScreen())
        startActivity(SuccessfulRegistrationActivity.newIntent(this@ChatActivity))
    }

    /**
     * "noAction" is a sentinel meaning no button; any other text becomes the label. postValue
     * applies sendEnabled asynchronously, and showActionButton then toggles visibility.
     */
    private fun onActionText(text: String) {
        if (text != "noAction") {
            chatViewModel.sendEnabled.postValue(true)
            findViewById<TextView>(ResourceIds.actionButton).text = text
        } else {
            chatViewModel.sendEnabled.postValue(false)
        }
    }


    private fun onCameraAllowed(allowed: Boolean) {
        if (allowed) openCamera()
    }

    private fun onBankCardRequested(allowed: Boolean) {
        // Without a URL, a true flag is reset to false so the flag is left in a settled state;
        // with a URL, a true flag opens the card screen under request code 34. A false flag does
        // nothing either way.
        val url: String? = chatViewModel.currentAction?.data?.url
        if (url == null) {
            if (allowed) chatViewModel.urlActionVisible.postValue(false)
        } else {
            if (allowed) {
                val intent = Intent(this, BankCardActivity::class.java)
                intent.putExtra("url", url)
                startActivityForResult(intent, 34)
            }
        }
    }

    /**
     * Bound to chatEnded: a true value opens the success screen.
     */
    private fun onCameraRequested(allowed: Boolean) {
        if (allowed) onChatReady()
    }

    private fun onEmailRequested(allowed: Boolean) {
        if (allowed) openEmail()
    }

    private fun showProgress(state: Boolean) {
        if (state) {
            findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
        }
    }

    private fun showActionButton(state: Boolean) {
        if (state) {
            findViewById<TextView>(ResourceIds.actionButton).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
            // progress bar.
            findViewById<TextView>(ResourceIds.actionButton).visibility = View.INVISIBLE
        }
    }

    /**
     * After submitting, the list scrolls to the last item, at index itemCount minus one; for
     * example, 5 messages scroll to index 4.
     */
    private fun submitMessages(messages: List<ChatMessage>?) {
        if (messages == null) return
        getAdapter()?.let {
            it.submitList(messages)
            val position = it.itemCount - 1
            findViewById<RecyclerView>(ResourceIds.messagesRecycler).scrollToPosition(
                position
            )
        }
    }

    /**
     * Throws NullPointerException when called before onStart or setNavigator.
     */
    fun requireNavigator() = navigator!!

    fun getAdapter() = adapter

    companion object {

        fun newIntent(context: Context, userId: String) = Intent(
            context,
            ChatActivity::class.java
        ).apply {
            // These flags clear the existing task so the chat becomes its root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_id", userId)
        }
    }
}

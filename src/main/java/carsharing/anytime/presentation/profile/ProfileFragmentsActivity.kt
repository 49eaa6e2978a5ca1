/*
 * Runs one profile section inside a shared screen frame. onCreate passes the user to
 * BankCardsViewModel, shows the view model's messages as toasts, and picks the section. show()
 * then puts that section's fragment in the container and fills the title, action and bottom button
 * from its DialogConfig. The bottom button runs the section's own lambda. Both the card section
 * and the e-mail section lead to a card-binding request. When the view model emits a form URL,
 * BankCardActivity opens for a result, and a successful return reloads the cards.
 */
package carsharing.anytime.presentation.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import bankcards.BankCardsViewModel
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.UEmail
import carsharing.anytime.ext.isValidEmail
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.chat.BankCardActivity
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.profile.bank_card_list.BankCardListFragment
import carsharing.anytime.presentation.profile.bank_card_list.BankFragmentListener
import carsharing.anytime.presentation.profile.email.EmailFragment
import carsharing.anytime.presentation.profile.payment_history.PaymentHistoryFragment
import carsharing.anytime.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the profile section that ProfileActivity picked: "PROFILE_FRAGMENTS_EXTRA" 0 is the e-mail,
 * 3 the bank cards, 5 the payment history; "PROFILE_FRAGMENTS_EXTRA2" carries the user.
 */
class ProfileFragmentsActivity : BaseActivity(), BankFragmentListener {

    /**
     * Backs every section's button action, the card-form flow and the card reload after
     * BankCardActivity returns.
     */
    private val accountViewModel by viewModel<BankCardsViewModel>()

    override val statusBarType get() = TypeStatusBar.NULL

    private var cards: List<BankCard> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_fragments)

        (intent.getSerializableExtra("PROFILE_FRAGMENTS_EXTRA2") as? UserData)?.let {
            // The user is set only when the extra is present and really is a UserData; otherwise
            // this step is skipped.
            accountViewModel.setUserData(it)
        }
        accountViewModel.messageEvent.observe(this, EventObserver { message: String ->
            showToast(this, message)
        })
        // Each emitted URL opens BankCardActivity under ADD_CARD, and onActivityResult reloads the
        // cards only for that code with RESULT_OK.
        accountViewModel.formUrl.observe(this) { url ->
            startActivityForResult(Intent(this, BankCardActivity::class.java).putExtra("url", url), ADD_CARD)
        }

        findViewById<View>(ResourceIds.profileFragmentsBack).setOnClickListener { onBackPressed() }

        // A missing extra reads as 0, so it and every value other than 3 or 5 show the e-mail
        // section.
        when (intent.getIntExtra("PROFILE_FRAGMENTS_EXTRA", 0)) {
            3 -> show(BankCardListFragment(), ProfileDialogs.bankCardsDialog()) { fragment ->
                accountViewModel.requestBindCardForm()
            }
            5 -> show(PaymentHistoryFragment(), ProfileDialogs.paymentHistoryDialog()) { }
            else -> show(EmailFragment(), ProfileDialogs.changeEmailDialog()) {
                // A null e-mail is checked as empty text. Only an address that passes isValidEmail
                // is sent; otherwise a toast is shown and nothing is requested.
                val email = accountViewModel.email.value.orEmpty()
                if (email.isValidEmail()) {
                    accountViewModel.requestCardBindByEmail(UEmail(email))
                } else {
                    showToast(this, getString(R.string.profile_email_invalid))
                }
            }
        }
    }

    private fun show(fragment: Fragment, config: DialogConfig, onButton: (Fragment) -> Unit) {
        // commitNow applies the replace at once, so the fragment is in place before its title,
        // action and button are wired.
        supportFragmentManager.beginTransaction()
            .replace(ResourceIds.profileFragmentsContainer, fragment)
            .commitNow()
        findViewById<TextView>(ResourceIds.profileFragmentsTitle).text = config.title
        val action = findViewById<TextView>(ResourceIds.profileFragmentsAction)
        action.visibility = if (config.actionVisible) View.VISIBLE else View.GONE
        action.text = config.actionText
        action.setOnClickListener {
            // The card list switches between its edit mode ("ИЗМЕНИТЬ") and back ("ГОТОВО").
            val list = fragment as? BankCardListFragment ?: return@setOnClickListener
            // The mode is read from the label itself. If the label equals the normal card title's
            // action text, the list enters edit mode and the label becomes the done text. The next
            // tap finds a different label, so it exits edit mode and restores the normal text.
            val next = if (action.text == ProfileDialogs.bankCardsDialog().actionText) {
                list.enterEditMode()
                ProfileDialogs.bankCardsDoneDialog()
            } else {
                list.exitEditMode()
                ProfileDialogs.bankCardsDialog()
            }
            action.text = next.actionText
        }
        val button = findViewById<TextView>(ResourceIds.profileFragmentsButton)
        // A config with empty button text hides the button, as the payment history config can.
        button.visibility = if (config.buttonText.isNotEmpty()) View.VISIBLE else View.GONE
        button.text = config.buttonText
        button.setOnClickListener { onButton(fragment) }
    }

    /**
     * Keeps the latest list that the card fragment reports through BankFragmentListener.
     */
    override fun updateCards(cards: List<BankCard>) {
        this.cards = cards
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_CARD && resultCode == RESULT_OK) accountViewModel.loadBankCards()
    }

    private companion object {
        /**
         * The request code that ties BankCardActivity's result to the card reload.
         */
        const val ADD_CARD = 34
    }
}

/*
 * Shows the signed-in user's profile screen: name, formatted phone, balance and default bank card,
 * with entry points for logout, account deletion and sub-screens. The first values come from the
 * UserData passed in the "chk" extra by newIntent. After that, ProfileViewModel refreshes the
 * balance through userDataObserver, and BankCardsViewModel fills the card number through
 * cardsObserver. Both view models load again in every onResume. Logout and deletion each go
 * through a confirm dialog whose callback calls a view model or sendEmail, and business accounts
 * get a reduced layout built by re-anchoring constraints at runtime.
 */
package carsharing.anytime.presentation.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import bankcards.BankCardsViewModel
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.ext.showConfirmDialog
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.utils.ActivityHelper
import carsharing.anytime.utils.Callback
import carsharing.anytime.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.liveness2.ProfileViewModel

class ProfileActivity : BaseActivity() {

    private val profileViewModel by viewModel<ProfileViewModel>()
    private val accountViewModel by viewModel<BankCardsViewModel>()

    /**
     * Set either from the launch extra in onCreate or by userDataObserver. openFragments reads it,
     * so a tap before either has happened throws UninitializedPropertyAccessException.
     */
    lateinit var userData: UserData

    override val statusBarType get() = TypeStatusBar.NULL


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        windowHelper = ActivityHelper(this)

        profileViewModel.userLiveData.observe(this, userDataObserver)

        // Runs each time completionEvent emits, not only after the logout dialog below. It wipes
        // holder, the stored login, the cached user and the static token.
        accountViewModel.completionEvent.observe(this) {
            holder.clear(this)
            windowHelper.setLogin("")
            windowHelper.user = null
            windowHelper.onLogout()
            TokenHolder.token = ""
        }
        accountViewModel.messageEvent.observe(this, EventObserver { message: String ->
            showToast(this, message)
        })
        accountViewModel.bankCards.observe(this, cardsObserver)
        accountViewModel.loadBankCards()

        // Filled in only when launched with the "chk" extra, as newIntent does. Without it, the
        // views keep their layout defaults and the B2B layout changes are skipped.
        if (intent.getSerializableExtra("chk") != null) {
            userData = intent.getSerializableExtra("chk") as UserData
            if (userData.businessType != BusinessType.Type.B2B.value) {
                // Shows the second space-separated word, so "A B C" gives "B". A name without a
                // space is shown whole.
                findViewById<TextView>(ResourceIds.userName).text =
                   userData.profile.name.split(' ').getOrElse(1) { userData.profile.name }
            } else {
                findViewById<TextView>(ResourceIds.userName).text = userData.companyTitle
            }
            // Splits a digits-only phone into groups at fixed indices, so "71234567890" becomes
            // "+7 123 456-78-90". The string needs at least nine characters for the later
            // substrings.
            findViewById<TextView>(ResourceIds.phone).text =
               "+" + userData.phone.substring(0, 1) + " " + userData.phone.substring(
                    1,
                    4
                ) +
                        " " +
                      userData.phone.substring(4, 7) +
                        "-" + userData.phone.substring(7, 9) +
                        "-" + userData.phone.substring(9)

            // B2C shows the personal balance, and every other type, B2B included, shows the
            // company's actual balance.
            val balanceSum =
                if (userData.businessType == BusinessType.Type.B2C.value) {
                    userData.balance?.amount
                } else {
                    userData.companyActualBalance?.amount
                }

            findViewById<TextView>(ResourceIds.balance).text = "$balanceSum ${getString(R.string.ruble)}"

            // Business accounts: hide the personal section and re-anchor the payments row
            if (userData.businessType == BusinessType.Type.B2B.value) {
                findViewById<TextView>(ResourceIds.balanceTitle).text =
                   resources.getString(R.string.limit)
                findViewById<TextView>(ResourceIds.verificationStatus).text =
                   resources.getString(R.string.not_verified)
                // INVISIBLE keeps the row's space, so the payments row is re-anchored to the
                // container's top, start and end to sit in its place, and requestLayout applies
                // the mutated params.
                findViewById<ConstraintLayout>(ResourceIds.personalData).visibility = View.INVISIBLE
                // A disabled view does not fire the click listener set below, so payments stays
                // inert for B2B.
                findViewById<ConstraintLayout>(ResourceIds.payments).isEnabled = false
                val layoutParams =
                    findViewById<ConstraintLayout>(ResourceIds.payments).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToTop =
                    findViewById<ConstraintLayout>(ResourceIds.profileContainer).id
                layoutParams.startToStart =
                    findViewById<ConstraintLayout>(ResourceIds.profileContainer).id
                layoutParams.endToEnd = findViewById<ConstraintLayout>(ResourceIds.profileContainer).id
                findViewById<ConstraintLayout>(ResourceIds.payments).requestLayout()

                val params =
                    findViewById<ConstraintLayout>(ResourceIds.menuContainer).layoutParams as ViewGroup.MarginLayoutParams
                // Reassigning layoutParams after the edit makes the container lay out again with
                // no bottom margin.
                params.bottomMargin = 0
                findViewById<ConstraintLayout>(ResourceIds.menuContainer).layoutParams = params

                // Hidden and disabled together, so the openBalance listener below cannot fire.
                findViewById<TextView>(ResourceIds.balanceAction).visibility = View.INVISIBLE
                findViewById<TextView>(ResourceIds.balanceAction).isEnabled = false
            } else {
                findViewById<ConstraintLayout>(ResourceIds.personalData).visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(ResourceIds.back).setOnClickListener { onBackPressed() }


        findViewById<ConstraintLayout>(ResourceIds.logout).setOnClickListener {
            showConfirmDialog(
                this@ProfileActivity,
                this,
                "Выйти из профиля",
                "Вы уверены?",
                "Вы сможете вернуться\nв любой момент",
                btnText = "ВЫЙТИ",
                callback = object : Callback {
                    override fun onAction() {
                        accountViewModel.confirmCompletion()
                    }
                }
            )
        }

        // Each row starts ProfileFragmentsActivity through openFragments with its own index.
        findViewById<ConstraintLayout>(ResourceIds.personalData).setOnClickListener({ v: View? ->
            openFragments(0)
        })

        findViewById<ConstraintLayout>(ResourceIds.payments).setOnClickListener({ v: View? ->
            openFragments(3)
        })

        findViewById<ConstraintLayout>(ResourceIds.bonuses).setOnClickListener({ v: View? ->
            openFragments(5)
        })

        findViewById<TextView>(ResourceIds.balanceAction).setOnClickListener({ v: View ->
            holder.openBalance(this, 0)
        })

        findViewById<ConstraintLayout>(ResourceIds.deleteAccount).setOnClickListener({ v: View? ->
            showConfirmDialog(
                this@ProfileActivity, this, getString(R.string.sure),
                getString(R.string.delete_account),
                "",
                callback = object : Callback {
                    override fun onAction() {
                        // Reads the LiveData values at tap time rather than the userData field, so
                        // it sends whatever the view models hold at that moment.
                        sendEmail(
                            getString(R.string.account_deletion),
                            profileViewModel.userLiveData.value,
                            profileViewModel.currentOrdersLiveData.value
                        )
                    }
                },
                getString(R.string.btn_delete)
            )
        })
    }

    /**
     * Reloads user data and cards on every return to the foreground. On first start this runs
     * right after onCreate, which has already begun a card load.
     */
    override fun onResume() {
        profileViewModel.loadUserData()
        accountViewModel.loadBankCards()
        super.onResume()
    }

    /**
     * The target activity receives the index and the whole UserData as extras, and reading
     * userData here is why it must already be set.
     */
    private fun openFragments(int: Int) {
        val intent = Intent(this, ProfileFragmentsActivity::class.java)
        intent.putExtra("PROFILE_FRAGMENTS_EXTRA", int)
        intent.putExtra("PROFILE_FRAGMENTS_EXTRA2", userData)
        startActivity(intent)
    }

    /**
     * Updates only the stored userData and the balance text, while name, phone and the B2B layout
     * keep what onCreate set from the launch extra. The balance choice mirrors the one in
     * onCreate.
     */
    @SuppressLint("SetTextI18n")
    private val userDataObserver = Observer<UserData> { data ->
        userData = data
        val balanceSum =
            if (userData.businessType == BusinessType.Type.B2C.value) {
                userData.balance?.amount
            } else {
                userData.companyActualBalance?.amount
            }

        findViewById<TextView>(ResourceIds.balance).text = "$balanceSum ${getString(R.string.ruble)}"
    }

    /**
     * Shows characters 12 to 15 of a default card's maskedPan, which must be at least 16 long. The
     * loop does not stop, so with several default cards the last one wins. An empty list or no
     * default leaves the text unchanged.
     */
    @SuppressLint("SetTextI18n")
    private val cardsObserver = Observer<List<BankCard>> { cards ->
        if (cards.isNotEmpty()) {
            for (bankCard in cards) {
                if (bankCard.default) {
                    findViewById<TextView>(ResourceIds.cardNumber).text =
                        "•••• ${bankCard.maskedPan.substring(12, 16)}"
                }
            }
        }
    }

    companion object {
        /**
         * The "chk" key must match what onCreate reads, and UserData travels as a Serializable
         * extra.
         */
        fun newIntent(packageContext: Context, data: UserData): Intent {
            val intent = Intent(packageContext, ProfileActivity::class.java)
            intent.putExtra("chk", data)
            return intent
        }
    }

}

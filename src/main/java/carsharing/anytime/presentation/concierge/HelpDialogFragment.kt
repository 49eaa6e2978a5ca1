/*
 * Builds a support-contact menu as an action dialog. The secondary constructor fills the inherited
 * action slots with call, Telegram, WhatsApp, email, auto-guide and cancel entries, labelled from
 * the given activity's string resources. The call, Telegram, WhatsApp and auto-guide entries first
 * send an analytics event and then open the matching channel on the activity, while email passes
 * the user and current orders to sendEmail.
 */
package carsharing.anytime.presentation.concierge

import android.annotation.SuppressLint

import carsharing.anytime.R
import carsharing.anytime.base.ActionAlertDialog
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData

/**
 * The no-argument constructor sets no actions; only the secondary constructor fills them.
 */
class HelpDialogFragment() : ActionAlertDialog() {
    @SuppressLint("ValidFragment")
    constructor(
        activity: BaseActivity,
        user: UserData?,
        orders: List<CurrentOrderData>
    ) : this() {
        firstAction = Action(activity.getString(R.string.call)) {
            activity.analytics.send(activity.analyticsTracker.supportPhoneTapEvent())
            activity.callSupport()
        }
        secondAction = Action(activity.getString(R.string.write_telegram)) {
            activity.analytics.send(activity.analyticsTracker.supportChatTapEvent())
            activity.openTelegramChannel()
        }
        thirdAction = Action(activity.getString(R.string.write_whatsapp)) {
            activity.analytics.send(activity.analyticsTracker.supportWhatsappTapEvent())
            activity.openWhatsApp()
        }
        fourthAction = Action(activity.getString(R.string.write_mail)) {
            activity.sendEmail(activity.getString(R.string.email_title), user, orders)
        }
        fifthAction = Action(activity.getString(R.string.auto_guide)) {
            activity.analytics.send(activity.analyticsTracker.supportBotcarsTapEvent())
            activity.openTelegramBot()
        }
        // Built from a label alone, with no handler passed.
        ninthAction = Action(activity.getString(R.string.cancel))
    }
}

/*
 * Mutable holder for a profile dialog's title, action, color, button and dismissal settings.
 */
package carsharing.anytime.presentation.profile

class DialogConfig {
    var title: String = ""
    var actionText: String = ""
    var actionVisible: Boolean = false
    var colorRes: Int = 0
    var buttonText: String = ""
    var dismissible: Boolean = false
}

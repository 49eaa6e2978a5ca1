/*
 * Factory functions for the profile dialogs, each returning a fresh DialogConfig filled by apply,
 * so a caller can change the result without affecting later calls. Entries without an action leave
 * actionText empty and colorRes at zero.
 */
package carsharing.anytime.presentation.profile

import carsharing.anytime.R

object ProfileDialogs {
    
    fun addCardDialog() = DialogConfig().apply {
        title = "Добавление карты"
        actionText = "ЗАКРЫТЬ"
        actionVisible = true
        colorRes = R.color.darkGray
        buttonText = "Добавить"
        dismissible = true
    }
    
    fun bankCardsDialog() = DialogConfig().apply {
        title = "Банковские карты"
        actionText = "ИЗМЕНИТЬ"
        actionVisible = true
        colorRes = R.color.darkGray
        buttonText = "Привязать новую карту"
        dismissible = true
    }
    
    /**
     * Same title as bankCardsDialog, but with no button text and not dismissible.
     */
    fun bankCardsDoneDialog() = DialogConfig().apply {
        title = "Банковские карты"
        actionText = "ГОТОВО"
        actionVisible = true
        colorRes = R.color.darkGray
        buttonText = ""
        dismissible = false
    }
    
    fun changeEmailDialog() = DialogConfig().apply {
        title = "Изменить e-mail"
        actionText = ""
        actionVisible = false
        colorRes = 0
        buttonText = "Изменить"
        dismissible = true
    }
    
    fun paymentHistoryDialog() = DialogConfig().apply {
        title = "История Платежей"
        actionText = ""
        actionVisible = false
        colorRes = 0
        buttonText = ""
        dismissible = false
    }
}

/*
 * Lets the fragment hand the reordered card list to its host.
 */
package carsharing.anytime.presentation.profile.bank_card_list

import carsharing.anytime.datasource.entities.BankCard

interface BankFragmentListener {
    fun updateCards(cards: List<BankCard>)
}

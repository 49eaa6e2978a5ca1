/*
 * Card record with a binding id, a masked PAN and a mutable default flag.
 */
package carsharing.anytime.datasource.entities

data class BankCard(
    val bindingId: String,
    var default: Boolean,
    val maskedPan: String
)

/*
 * Models a payment breakdown as Serializable data. It holds line items, a total, the funding
 * sources, optional deferred refunds, an optional grand total and an optional installment step.
 * Each item carries an Invoice amount with its currency.
 */
package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.response.installments.CostDto
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentDetails(
    val details: List<PaymentItem>,
    val total: PaymentItem,
    val source: List<PaymentItem>,
    val deferredRefund: List<PaymentItem>?,
    val grandTotal: PaymentItem?,
    val paymentStep: InstallmentsIntervalDetails?,
) : Serializable {
    data class PaymentItem(
        val title: String?,
        val subtitle: String?,
        val money: Invoice,
        val color: String,
        val creditCardType: String?
    ) : Serializable

    data class Invoice(
        val amount: Int,
        val currency: String
    ) : Serializable

    data class InstallmentsIntervalDetails(
        @SerializedName("daysInterval")
        val daysInterval: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("money")
        val cost: CostDto,
        @SerializedName("subtitle")
        val subtitle: String
    ) : Serializable

    /**
     * Each card kind carries a lowercase string value, such as visa for VISA.
     */
    enum class CardType(val value: String) {
        VISA("visa"),
        MASTERCARD("mastercard"),
        MIR("mir"),
        COMPANY("company")
    }
}

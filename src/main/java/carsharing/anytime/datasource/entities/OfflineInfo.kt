/*
 * Wraps a list of log records, each made of non-null string fields.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class OfflineInfo(
    val offlineInfo: List<BrightBoxLog>
) : Serializable {
    /**
     * Also Serializable, so the outer list can be serialized with its entries.
     */
    data class BrightBoxLog(
        val date: String,
        val type: String,
        val status: String,
        val vKey: String,
        val orderId: String,
        val carId: String,
        val info: String,
    ) : Serializable

}

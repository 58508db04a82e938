/*
 * Payout account in which all fields default to null. Bank is a Long, while account_number and bvn
 * are strings.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayAccount(
    val id: Long? = null,
    val bank: Long? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    val bvn: String? = null
)

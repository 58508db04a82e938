/*
 * Parses a loan percent response; both snake_case keys are required, since neither field has a
 * default.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoanPercentResponse(
    @SerialName("percent_amount") val percentAmount: Float,
    @SerialName("total_percent") val totalPercent: Float
)

/*
 * Validation messages for a loan request. There are lists for amount and term_date, plus the
 * non_field_errors list, and each is null when its key is missing.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateLoanError(
    val amount: List<String>? = null,
    @SerialName("term_date") val termDate: List<String>? = null,
    @SerialName("non_field_errors") val nonFieldErrors: List<String>? = null
)

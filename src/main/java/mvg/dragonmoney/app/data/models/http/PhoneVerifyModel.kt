/*
 * Serializable phone and numeric code pair; both fields are nullable and default to null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class PhoneVerifyModel(
    var phone: String? = null,
    var code: Int? = null
)

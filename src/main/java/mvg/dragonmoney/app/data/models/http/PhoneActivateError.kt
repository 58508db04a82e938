/*
 * Phone activation errors decoded from the JSON key email_or_phone; if the key is missing, the
 * list is empty rather than null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneActivateError(
    @SerialName("email_or_phone")
    var emailOrPhone: ArrayList<String> = arrayListOf()
)

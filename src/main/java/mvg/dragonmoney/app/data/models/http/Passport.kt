/*
 * Passport details in which every field is an optional string, so partial bodies still decode.
 * date_of_issue and place_of_birth are mapped from snake-case keys.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Passport(
    val number: String? = null,
    @SerialName("date_of_issue") val dateOfIssue: String? = null,
    @SerialName("place_of_birth") val placeOfBirth: String? = null
)

package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PassportUpdateError(
    val number: List<String>? = null,
    @SerialName("date_of_issue") val dateOfIssue: List<String>? = null,
    @SerialName("place_of_birth") val placeOfBirth: List<String>? = null
) {
    // Texts looked up for the keys above; not part of the server body.
    @Transient var numberErrorMessage: String? = null
    @Transient var dateOfIssueErrorMessage: String? = null
    @Transient var placeOfBirthErrorMessage: String? = null
}

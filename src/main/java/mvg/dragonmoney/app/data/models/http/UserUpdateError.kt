/*
 * Holds the field-by-field error messages of a user update HTTP response, decoded with
 * kotlinx.serialization into lists of strings, with nested error objects for work, address, living
 * address and passport.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key absent from the JSON leaves its property null, and
 * SerialName maps snake_case keys such as first_name onto the camelCase properties.
 */
@Serializable
data class UserUpdateError(
    val email: List<String>? = null,
    @SerialName("first_name")
    val firstName: List<String>? = null,
    @SerialName("last_name")
    val lastName: List<String>? = null,
    @SerialName("middle_name")
    val middleName: List<String>? = null,
    @SerialName("id_card")
    val idCard: List<String>? = null,
    val inn: List<String>? = null,
    @SerialName("date_of_birth")
    val dateOfBirth: List<String>? = null,
    val phone: List<String>? = null,
    val nationality: List<String>? = null,
    val work: WorkUpdateError? = null,
    val address: AddressUpdateError? = null,
    @SerialName("living_address")
    val livingAddress: AddressUpdateError? = null,
    val passport: PassportUpdateError? = null,
    @SerialName("phone_without_cc")
    val phoneWithoutCc: List<String>? = null,
    @SerialName("phone_country_code")
    val phoneCountryCode: List<String>? = null,
)

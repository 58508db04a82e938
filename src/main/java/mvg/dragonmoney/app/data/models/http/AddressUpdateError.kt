/*
 * Holds per-field error messages returned for an address update, decoded with
 * kotlinx.serialization, where each property carries a list of messages for one address field and
 * the postal code and GUID fields map from snake_case keys.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a body naming only the failing fields still decodes, and a
 * field with no errors reads as null rather than an empty list.
 */
@Serializable
data class AddressUpdateError (
    val state      : List<String>? = null,
    val locality   : List<String>? = null,
    val district   : List<String>? = null,
    val street     : List<String>? = null,
    val house      : List<String>? = null,
    val flat       : List<String>? = null,
    val building   : List<String>? = null,

    @SerialName("postal_code")
    val postalCode : List<String>? = null,

    @SerialName("state_guid")
    val stateGUID     : List<String>? = null,

    @SerialName("locality_guid")
    val localityGUID  : List<String>? = null,

    @SerialName("district_guid")
    val districtGUID  : List<String>? = null
)

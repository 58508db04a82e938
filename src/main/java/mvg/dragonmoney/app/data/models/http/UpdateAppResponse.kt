/*
 * Holds the Android update fields of a JSON response; kotlinx.serialization maps each snake_case
 * key to its property.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so an absent key decodes as null.
 */
@Serializable
data class UpdateAppResponse(
    @SerialName("android_allow_update")
    val allowUpdate: Boolean? = null,
    @SerialName("android_update_url")
    val updateUrl: String? = null,
    @SerialName("android_update_version")
    val updateVersion: Int? = null
)

/*
 * Gender enum decoded from "m" or "f"; each constant repeats its code in values and holds a text
 * key.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GenderType(val values: String, val textKey: String) {
    @SerialName("m")
    MALE("m", "male"),
    @SerialName("f")
    FEMALE("f", "female")
}

/*
 * Lists the two sign-in methods; each one's JSON name matches its value string, and Parcelize lets
 * instances pass between Android components.
 */
package mvg.dragonmoney.app.data.models.http

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
enum class AuthType(val value: String) : Parcelable {
    @SerialName("email")
    EMAIL("email"),

    @SerialName("phone")
    PHONE("phone");
}

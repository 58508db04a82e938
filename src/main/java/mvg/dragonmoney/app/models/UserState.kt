/*
 * Represents login status, serialized with the tags "logged" or "not-logged"; only Logged carries
 * the auth token.
 */
package mvg.dragonmoney.app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class UserState {
    @Serializable
    @SerialName("logged")
    data class Logged(val authToken: String) : UserState()

    @Serializable
    @SerialName("not-logged")
    object NotLogged : UserState()
}

/*
 * Serializable response pairing a UserModel with a token string, both mutable.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailResponse(
    var user: UserModel,
    var token: String,
)

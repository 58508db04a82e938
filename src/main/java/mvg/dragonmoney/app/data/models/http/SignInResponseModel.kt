/*
 * Decodes a sign-in reply into its token and a UserModel.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class SignInResponseModel(
    var token: String,
    var user: UserModel
)

/*
 * Parsed sign-up reply where user, type and token are required and an absent message becomes null.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class SignUpResponseModel(
    var user: UserModel,
    var message: String? = null,
    var type: AuthType,
    var token: String
)

/*
 * Bundles a UserModel with a token string for kotlinx.serialization to encode and decode.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is missing.
 */
@Serializable
data class VerifySignUpResponseModel(
    var user: UserModel,
    var token: String
)

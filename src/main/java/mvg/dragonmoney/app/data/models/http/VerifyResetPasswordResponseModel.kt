/*
 * Serializable response body in which detail and type default to null, so either JSON key may be
 * absent.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class VerifyResetPasswordResponseModel(
    var detail: String? = null,
    var type: AuthType? = null
)

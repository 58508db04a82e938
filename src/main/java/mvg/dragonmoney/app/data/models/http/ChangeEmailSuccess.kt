/*
 * Email-change result; both fields have defaults, so decoding succeeds when either is missing.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
data class ChangeEmailSuccess(
    var detail: String? = "",
    var user: UserModel? = null
)

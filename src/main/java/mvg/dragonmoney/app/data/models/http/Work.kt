/*
 * Employment details. Text fields default to null, while selfEmployed and pensioner default to
 * false, so a body without those keys reads as false. Wages and experience are strings, not
 * numbers.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Work(
    val id: Long? = null,
    val name: String? = null,
    val address: String? = null,
    val profession: String? = null,
    val wages: String? = null,
    val experience: String? = null,
    @SerialName("self_employed") val selfEmployed: Boolean = false,
    val pensioner: Boolean = false
)

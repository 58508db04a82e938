/*
 * Holds an optional list of strings for each of five work fields, deserialized with
 * kotlinx.serialization.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

/**
 * The null defaults let a payload leave out any field without decoding failing.
 */
@Serializable
data class WorkUpdateError(
    val name: List<String>? = null,
    val address: List<String>? = null,
    val profession: List<String>? = null,
    val wages: List<String>? = null,
    val experience: List<String>? = null
)

/*
 * Pairs a GenderType with a name. Unlike the models around it, it carries no Serializable
 * annotation.
 */
package mvg.dragonmoney.app.data.models.http

data class GenderModel(
    val type: GenderType,
    val name: String
)

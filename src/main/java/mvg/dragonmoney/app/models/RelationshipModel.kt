/*
 * Holds a relationship's guid and name, either of which may be null.
 */
package mvg.dragonmoney.app.models

data class RelationshipModel(
    val guid: String?,
    val name: String?
)

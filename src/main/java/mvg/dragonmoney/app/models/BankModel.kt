/*
 * Holds a bank's numeric id and a name that may be null.
 */
package mvg.dragonmoney.app.models

data class BankModel(
    val id: Long,
    val name: String?
)

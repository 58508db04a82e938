/*
 * Holds a contact's full name and a phone that may be null.
 */
package mvg.dragonmoney.app.models

data class ContactBookModel(
    val fullName: String,
    val phone: String?
)

/*
 * Requests the four phrase keys the contacts warning uses through the base getPhrases.
 */
package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.presentation.root.BaseViewModel

class ContactsWarningViewModel : BaseViewModel() {

    fun getContactPhrases() = getPhrases(listOf("notify", "contact_alert_message", "accept", "decline"))
}

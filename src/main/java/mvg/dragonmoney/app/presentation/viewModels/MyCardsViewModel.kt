/*
 * Requests the homepage and no-cards phrase keys through the base getPhrases.
 */
package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.presentation.root.BaseViewModel

class MyCardsViewModel : BaseViewModel() {

    fun initPhrases() {
        getPhrases(listOf("homepage", "no_cards_found"))
    }
}

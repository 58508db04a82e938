package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.presentation.root.BaseViewModel

class NetworkStatusViewModel : BaseViewModel() {

    fun getNetworkStatusPhrases() {
        getPhrases(listOf("no_internet6", "please_check_connection6"))
    }
}

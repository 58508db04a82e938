package mvg.dragonmoney.app.presentation.viewModels

import mvg.dragonmoney.app.presentation.root.BaseViewModel

class UpdateAppDialogViewModel : BaseViewModel() {

    fun getPhrase() {
        getPhrases(listOf("update_available", "would_you_like_to_update_application", "yes", "no"))
    }
}

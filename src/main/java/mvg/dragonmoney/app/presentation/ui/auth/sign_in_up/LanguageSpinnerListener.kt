package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import android.view.View
import android.widget.AdapterView
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel

/**
 * Positions map to listLanguage. The spinner also reports its preset selection once after layout;
 * choosing the language already selected loads nothing.
 */
class LanguageSpinnerListener(
    private val listLanguage: List<LanguageResponseModel>,
    private val fragment: SignUpFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val language = listLanguage[position]
        if (language != fragment.authViewModel.selectedLanguage) {
            fragment.authViewModel.changeLanguage(language)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

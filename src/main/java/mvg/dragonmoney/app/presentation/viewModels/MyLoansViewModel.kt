/*
 * Loads the user's loans for the loans screen, after first fetching the phrases the list needs. It
 * also asks the shared provider for the home page phrases.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.data.repository.loansRepository.ILoansRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.presentation.ui.loans.LoanStatusType

class MyLoansViewModel(private val loansRepository: ILoansRepository) : BaseViewModel() {

    val myLoansLiveData = MutableLiveData<List<LoansResponseModel>>()
    val loanPhrasesLiveData = MutableLiveData<HashMap<String, String>>()

    /**
     * The loan phrases are posted before the loans: MyLoansFragment builds its adapter from them.
     */
    fun getLoans() {
        viewModelScope.execute({
            // The keys are two fixed ones plus each status's textKey, so a status added to
            // LoanStatusType gets its phrase requested too.
            loanPhrasesLiveData.value = getPhrasesSync(
                listOf("you_don't_have_any_loans_to_show", "until") +
                    LoanStatusType.values().map { it.textKey }
            )
            // A failed load leaves myLoansLiveData unchanged, although the phrases have already
            // been posted.
            when (val result = loansRepository.getLoans()) {
                is BaseResponse.Success -> myLoansLiveData.value = result.data
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
            }
        })
    }

    fun getPhrases() {
        getPhrases(listOf("homepage"))
    }
}

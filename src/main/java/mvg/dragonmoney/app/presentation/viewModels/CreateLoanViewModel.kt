package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.CreateLoanModel
import mvg.dragonmoney.app.data.models.http.CreateLoanResponseModel
import mvg.dragonmoney.app.data.models.http.UpdateStage
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.repository.loansRepository.ILoansRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.presentation.ui.create_loan.ActiveUserType
import mvg.dragonmoney.app.shared.DataStoreUtils

/**
 * Shared by the activity's screens of the get-money flow: it carries the chosen amount and term,
 * the uploaded photo ids and the stage table from the home page to the loan request.
 */
class CreateLoanViewModel(private val loansRepository: ILoansRepository) : BaseViewModel() {

    /**
     * Single-shot, so a screen that observes again on return does not reopen a verification step.
     */
    val isPhoneOrEmailActive = LiveEvent<ActiveUserType?>()
    val createLoanSuccessLiveData = LiveEvent<CreateLoanResponseModel?>()

    var selectedAmount: String = ""
    var selectedTerm: String = ""

    private var fileIds: List<Long> = emptyList()
    private val stages = HashMap<String, Int>()

    /**
     * Loads the stage names and ids once; later calls keep the table.
     */
    fun getProcessStages() {
        if (stages.isNotEmpty()) return
        viewModelScope.execute({
            val result = loansRepository.getProcessStages()
            if (result is BaseResponse.Success) {
                result.data.forEach { stages[it.name] = it.id }
            }
        }, false)
    }

    /**
     * Posts the channel still to verify: email only active -> PHONE, phone only active -> EMAIL.
     */
    fun getUserData() {
        viewModelScope.execute({
            when (val result = userRepository.requestUserData()) {
                is BaseResponse.Success -> {
                    isPhoneOrEmailActive.value = with(result.data) {
                        when {
                            isPhoneActive && isEmailActive -> ActiveUserType.BOTH
                            isEmailActive -> ActiveUserType.PHONE
                            isPhoneActive -> ActiveUserType.EMAIL
                            else -> ActiveUserType.NONE
                        }
                    }
                }
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
            }
        })
    }

    fun updateStage(stageName: String) {
        viewModelScope.execute({ sendStage(stageName) }, false)
    }

    /**
     * A stage missing from the table and a failed request are ignored, as the flow goes on anyway.
     */
    suspend fun sendStage(stageName: String) {
        stages[stageName]?.let { loansRepository.updateStage(UpdateStage(it)) }
    }

    fun updateUserMainInfo(userId: Long, firstName: String, lastName: String, phone: String) {
        viewModelScope.execute({
            val result = userRepository.updateUser(
                UserModel(id = userId, firstName = firstName, lastName = lastName, phone = phone)
            )
            when (result) {
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.Success -> Unit
            }
        })
    }

    fun updateFromMyPhoto(fileIds: Collection<Long>) {
        this.fileIds = fileIds.toList()
    }

    /**
     * Saves the additional info, then requests the loan with the amount, term and photos gathered
     * on the way. A failed save stops before the request.
     */
    fun updateFromAdditional(userModel: UserModel, deviceId: String?) {
        viewModelScope.execute({
            when (val user = userRepository.updateUser(userModel)) {
                is BaseResponse.ErrorData -> {
                    handleFieldError(user)
                    return@execute
                }
                is BaseResponse.Error -> {
                    handleError(user)
                    return@execute
                }
                is BaseResponse.Success -> Unit
            }
            val request = CreateLoanModel(selectedAmount, selectedTerm, fileIds, deviceId)
            when (val result = loansRepository.createLoans(request)) {
                is BaseResponse.Success -> {
                    // Read by MainActivity to offer the in-app review.
                    DataStoreUtils.setLoanState(true)
                    createLoanSuccessLiveData.value = result.data
                }
                is BaseResponse.ErrorData -> {
                    if (handleFieldError(result)) {
                        val key = with(result.errorFields!!) {
                            (nonFieldErrors ?: amount ?: termDate)?.firstOrNull()
                        }
                        key?.let { showError(getErrorByKey(it)) }
                    }
                }
                is BaseResponse.Error -> handleError(result)
            }
        })
    }
}

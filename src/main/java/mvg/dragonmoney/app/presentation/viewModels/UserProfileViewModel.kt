package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.models.http.UserUpdateError
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.models.AdditionalInfoModel
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import org.koin.core.component.inject

class UserProfileViewModel : BaseViewModel() {

    enum class UpdateUserResult { SUCCESS, NEED_VERIFICATION }

    private val commonRepository: IAppCommonRepository by inject()

    val userUpdateLiveData = LiveEvent<UpdateUserResult>()
    val userUpdateErrorLiveData = LiveEvent<UserUpdateError>()
    val userAdditionalItemsLiveData = MutableLiveData<List<AdditionalInfoModel>>()

    /**
     * Re-emits the cached user through userFlow.
     */
    fun getUser() = userRepository.getUserData()

    fun getUserProfileButtonsState() = userRepository.getUserInfoFilledState()

    fun updateUserMainInfo(
        firstName: String,
        lastName: String,
        middleName: String,
        phone: String,
        userModel: UserModel
    ) = updateUser(
        userModel.copy(firstName = firstName, lastName = lastName, middleName = middleName, phone = phone)
    )

    fun updateUserAdditionalInfo(userModel: UserModel) = updateUser(userModel)

    private fun updateUser(userModel: UserModel) {
        viewModelScope.execute({
            when (val result = userRepository.updateUser(userModel)) {
                is BaseResponse.Success -> userUpdateLiveData.value =
                    // A changed phone comes back unverified and needs its SMS code.
                    if (result.data.needPhoneValidation == true) UpdateUserResult.NEED_VERIFICATION
                    else UpdateUserResult.SUCCESS
                is BaseResponse.ErrorData -> if (handleFieldError(result)) {
                    result.errorFields?.let { userUpdateErrorLiveData.value = it }
                }
                is BaseResponse.Error -> handleError(result)
            }
        })
    }

    /**
     * Positions are fixed by AdditionalAdapter: address 0, work 1, pay account 2.
     */
    fun bindAdditionalItems(isPayAccountDataRequired: Boolean, userModel: UserModel) {
        viewModelScope.execute({
            val items = mutableListOf<AdditionalInfoModel>(
                AdditionalInfoModel.AddressUiModel(isResidenceAddress = true).apply {
                    (userModel.address ?: userModel.livingAddress)?.let { setModel(it, true) }
                },
                AdditionalInfoModel.WorkUiModel().apply { userModel.work?.let { setModel(it) } },
            )
            if (isPayAccountDataRequired) {
                items.add(AdditionalInfoModel.PayAccountUIModel().apply {
                    userModel.payAccount?.let { setModel(it, commonRepository.getBankListFromCaching()) }
                })
            }
            userAdditionalItemsLiveData.value = items
        }, false)
    }
}

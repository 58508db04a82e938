package mvg.dragonmoney.app.presentation.viewModels

import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.models.http.PhoneActivateError
import mvg.dragonmoney.app.data.models.http.PhoneActivationModel
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel

/**
 * The repository and the phone number are read by sendActivationCodeRequest.
 */
open class BasePhoneViewModel(val repository: IAuthRepository) : BaseViewModel() {

    var phoneNumber: String = ""

    val phoneActivationLiveData = LiveEvent<PhoneActivationModel>()
    val phoneActivationErrorLiveData = LiveEvent<PhoneActivateError?>()
}

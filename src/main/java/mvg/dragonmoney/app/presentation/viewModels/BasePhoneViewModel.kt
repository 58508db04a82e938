/*
 * Sends the phone activation request for the phone screens' view models and reports its outcome
 * through two one-shot events, with the countdown and banners from BaseViewModel. The request is
 * built from phoneNumber, so that field must be set before any send.
 */
package mvg.dragonmoney.app.presentation.viewModels

import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.AuthType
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

    /**
     * Must run on the main thread, because both events are set through value, not posted.
     */
    protected suspend fun sendActivationCodeRequest(
        isResend: Boolean
    ) {
        // On a resend, the countdown restarts at once, before the answer and whatever it turns out
        // to be.
        if (isResend) {
            startTimer()
        }

        val requestModel = PhoneActivationModel(
            phoneNumber,
            AuthType.PHONE,
            false
        )

        val response = repository.activatePhoneNumber(requestModel)

        when (response) {
            is BaseResponse.Success -> {
                // Only a first send starts the countdown and posts the result. A successful resend
                // posts nothing, because its countdown is already running.
                if (!isResend) {
                    startTimer()
                    phoneActivationLiveData.value = response.data
                }
            }
            is BaseResponse.ErrorData -> {
                phoneActivationErrorLiveData.value = response.errorFields
            }
            is BaseResponse.Error -> {
                handleError(response)
            }
        }
    }
}

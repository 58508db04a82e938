package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.PhoneVerifyError
import mvg.dragonmoney.app.data.models.http.PhoneVerifyModel
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository

class PhoneViewModel(repository: IAuthRepository) : BasePhoneViewModel(repository) {

    val phoneVerifySuccessLiveData = LiveEvent<PhoneVerifyModel>()
    val phoneVerifyErrorLiveData = LiveEvent<PhoneVerifyError?>()

    fun activatePhone(phone: String) {
        phoneNumber = phone
        sendActivationCode(false)
    }

    /**
     * A resend runs without the loading indicator.
     */
    fun sendActivationCode(isResend: Boolean) {
        execute(viewModelScope, !isResend) {
            sendActivationCodeRequest(isResend)
        }
    }

    fun verifyPhoneNumber(code: String) {
        execute(viewModelScope) {
            when (val response = repository.verifyPhoneNumber(PhoneVerifyModel(phoneNumber, code.toIntOrNull()))) {
                is BaseResponse.Success -> {
                    // The screens after this one read the held user, which must now have the phone.
                    userRepository.requestUserData()
                    phoneVerifySuccessLiveData.value = response.data
                }
                is BaseResponse.ErrorData -> {
                    if (handleFieldError(response)) phoneVerifyErrorLiveData.value = response.errorFields
                }
                is BaseResponse.Error -> handleError(response)
            }
        }
    }

    fun enterPhonePhrases() {
        getPhrases(listOf("phone", "submit"))
    }

    fun verifyPhonePhrases() {
        getPhrases(listOf("phone_verification", "we_have_sent_you_a_verification", "code_from_SMS", "resend_code", "submit"))
    }
}

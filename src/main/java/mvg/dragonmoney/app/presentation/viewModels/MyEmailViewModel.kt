/*
 * Drives an email change in two steps: changeEmail sends the typed email and starts the timer, and
 * verifyEmail submits the code as a number. Both run through execute on viewModelScope and route
 * Success to a one-shot event, Error to handleError, and ErrorData to a field-error event when
 * handleFieldError returns true. resendVerifyCode reuses changeEmail without the loading indicator
 * or the success event.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.ChangeEmailError
import mvg.dragonmoney.app.data.models.http.ChangeEmailRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyEmailError
import mvg.dragonmoney.app.data.models.http.VerifyEmailRequestModel
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.EmailVerifyFrom

/**
 * Shared by MyEmailFragment and VerifyEmailFragment through the activity, so it outlives both
 * screens: its results are LiveEvents, which are not replayed to a screen opened later.
 */
class MyEmailViewModel(private val repository: IAuthRepository) : BaseViewModel() {

    var email: String = ""
    /**
     * Decides titlePhrase: SETTINGS uses the my_settings key, and any other origin, or null, uses
     * homepage.
     */
    var emailVerifyFrom: EmailVerifyFrom? = null
    var resendCodePhrase: String? = null

    val titlePhrase: String
        get() = if (emailVerifyFrom == EmailVerifyFrom.SETTINGS) "my_settings" else "homepage"

    val changeEmailSuccessLiveData = LiveEvent<Unit>()
    val changeEmailErrorLiveData = LiveEvent<ChangeEmailError>()
    val verifyEmailSuccessLiveData = LiveEvent<Unit>()
    /**
     * Nullable because the errorFields of ErrorData are passed through unchecked.
     */
    val verifyEmailErrorLiveData = LiveEvent<VerifyEmailError?>()

    init {
        // The cached user is emitted again, so MyEmailFragment gets the current email.
        userRepository.getUserData()
    }

    fun emailFragmentPhrases() {
        // titlePhrase is read when this runs, so emailVerifyFrom must be set first.
        getPhrases(listOf(titlePhrase, "my_email", "submit", "email"))
    }

    fun emailVerifyFragmentPhrases() {
        getPhrases(
            listOf(
                "resend_code",
                "my_email",
                "email_verification",
                "we_have_sent_email_verification",
                "verification_code",
                "submit",
            )
        )
    }

    /**
     * A resend repeats the request for the same email and restarts the countdown, without
     * opening the code screen again.
     */
    fun changeEmail(isResend: Boolean = false) {
        execute(viewModelScope, showLoading = !isResend, action = {
            when (val result = repository.changeEmail(ChangeEmailRequestModel(email))) {
                is BaseResponse.Success -> {
                    startTimer()
                    // startTimer runs on every success; only the first send posts the event that
                    // opens the code screen.
                    if (!isResend) changeEmailSuccessLiveData.value = Unit
                }
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> {
                    if (handleFieldError(result)) changeEmailErrorLiveData.value = result.errorFields
                }
            }
        })
    }

    fun resendVerifyCode() {
        changeEmail(isResend = true)
    }

    fun verifyEmail(verifyEmail: String) {
        // A code that is not a valid Int, such as "12a4" or an empty string, is sent as 0 rather
        // than stopping the request; "0123" is sent as 123.
        execute(viewModelScope, action = {
            val request = VerifyEmailRequestModel(AuthType.EMAIL, verifyEmail.toIntOrNull() ?: 0)
            when (val result = repository.verifyEmail(request)) {
                is BaseResponse.Success -> verifyEmailSuccessLiveData.value = Unit
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> {
                    if (handleFieldError(result)) verifyEmailErrorLiveData.value = result.errorFields
                }
            }
        })
    }
}

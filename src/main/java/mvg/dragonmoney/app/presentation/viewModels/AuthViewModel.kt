/*
 * Runs the sign-in, sign-up with code verification, and password-reset flows for an auth screen.
 * Each action reads input fields held in the base class, such as emailOrPhone, password and the
 * verify codes, and builds a request from them. It then calls the repository inside execute on
 * viewModelScope and routes the BaseResponse to a success LiveData, a field-error LiveData or
 * handleError. Sign-up and reset each have a resend path that sends the same request again with
 * isResend set, which restarts the timer without emitting a new success event. The verify and
 * change-password steps reuse the emailOrPhone already entered, so the fields must stay unchanged
 * between steps.
 */
package mvg.dragonmoney.app.presentation.viewModels

import android.util.Patterns
import androidx.lifecycle.viewModelScope
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.SignInRequestModel
import mvg.dragonmoney.app.data.models.http.SignUpError
import mvg.dragonmoney.app.data.models.http.SignUpRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpRequestModel
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository

class AuthViewModel(internal val repository: IAuthRepository, localRep: ILocalizationAndSettingsRepository) : BaseAuthViewModel(repository,localRep) {

    fun resendCode() {
        // Resending is the same sign-up request sent again, so the server gets the current email
        // or phone and passwords, not a separate resend call.
        createAccount(true)
    }

    fun login() {
        execute(viewModelScope, action = {
            repository.signIn(SignInRequestModel(emailOrPhone,password , authType = getAuthType()))
                .let {
                    when (it) {
                        is BaseResponse.Success -> loginLiveData.value = Unit
                        is BaseResponse.Error -> handleError(it)
                        is BaseResponse.ErrorData -> {
                            // Field errors reach loginErrorLiveData only when handleFieldError
                            // returns true, so that method decides whether the screen sees
                            // per-field errors.
                            if (handleFieldError(it)) {
                                loginErrorLiveData.value = it.errorFields
                            }
                        }
                    }
                }
        })
    }


    fun createAccount(isResend: Boolean = false) {
        // The loading indicator is hidden for resends. The timer starts before the request, so the
        // countdown restarts even if the resend then fails.
        execute(viewModelScope, showLoading = !isResend, action = {
            if(isResend) startTimer()
            repository.signUp(SignUpRequestModel(emailOrPhone, password, confirmPassword, authType = getAuthType(), registerSourceKey = "android_app"))
                .let {
                when (it) {
                    is BaseResponse.Success -> {
                        // On a resend success nothing is emitted, so observers of
                        // registrationLiveData don't navigate a second time. The first send starts
                        // the timer only after success.
                        if(!isResend) {
                            startTimer()
                            registrationLiveData.value = Unit
                        }
                    }
                    is BaseResponse.Error -> handleError(it)
                    is BaseResponse.ErrorData -> {
                        if (handleFieldError(it)) {
                            // When errorFields has a detail list, its first entry goes to
                            // showError as a general message, and then all fields are published
                            // for per-field display.
                            it.errorFields?.detail?.let { detail -> showError(detail.first()) }
                             registrationErrorLiveData.value = it.errorFields
                        }
                    }
                }
            }
        })
    }

    fun verifySignUp() {
        execute(viewModelScope, action = {
            repository.activateUser(
                VerifySignUpRequestModel(emailOrPhone, signUpVerifyCode, authType = getAuthType())
            ).let {
                when (it) {
                    is BaseResponse.Success -> verifySignUpLiveData.value = Unit
                    is BaseResponse.ErrorData -> {
                        if (handleFieldError(it)) {
                            verifySignUpErrorLiveData.value = it.errorFields
                        }
                    }
                    is BaseResponse.Error -> handleError(it)
                }
            }
        })
    }

    /**
     * Follows the same first-send and resend pattern as createAccount, but the request carries
     * only the email or phone and the auth type.
     */
    fun resetPassword(isResend: Boolean = false) {
        execute(viewModelScope, showLoading = !isResend, action = {
            if(isResend) startTimer()
            repository.resetPassword(ResetPasswordRequestModel(emailOrPhone, authType = getAuthType()))
                .let {
                    when (it) {
                        is BaseResponse.Success -> {
                            if(!isResend) {
                                startTimer()
                                resetPasswordLiveData.value = Unit
                            }
                        }
                        is BaseResponse.Error -> handleError(it)
                        is BaseResponse.ErrorData -> {
                            if (handleFieldError(it)) {
                                resetPasswordErrorLiveData.value = it.errorFields
                            }
                        }
                    }
                }
        })
    }

    fun resendResetPasswordCode() {
        resetPassword(true)
    }

    /**
     * resetPasswordVerifyCode is checked here and sent again in changePassword, so it has to keep
     * its value until the new password has been submitted.
     */
    fun verifyResetPassword() {
        execute(viewModelScope, action = {
            repository.verifyResetPassword(
                VerifyResetPasswordRequestModel(emailOrPhone, resetPasswordVerifyCode, authType = getAuthType())
            ).let {
                when (it) {
                    is BaseResponse.Success -> verifyResetPasswordLiveData.value = Unit
                    is BaseResponse.ErrorData -> {
                        if (handleFieldError(it)) {
                            verifyResetPasswordErrorLiveData.value = it.errorFields
                        }
                    }
                    is BaseResponse.Error -> handleError(it)
                }
            }
        })
    }

    fun changePassword() {
        // The request pairs the new password with its confirmation, the verified reset code and
        // the same emailOrPhone.
        execute(viewModelScope, action = {
            repository.enterNewPassword(
                EnterNewPasswordRequestModel(newPassword, confirmPassword, authType = getAuthType(), resetPasswordVerifyCode,emailOrPhone)
            ).let {
                when (it) {
                    is BaseResponse.Success -> resetPasswordEnterLiveData.value = Unit
                    is BaseResponse.ErrorData -> {
                        if (handleFieldError(it)) {
                        resetPasswordEnterErrorLiveData.value = it.errorFields
                        }
                    }
                    is BaseResponse.Error -> handleError(it)
                }
            }
        })
    }

    override fun getAuthType() : AuthType{
        return if(Patterns.EMAIL_ADDRESS.matcher(emailOrPhone).matches()){
            AuthType.EMAIL
        }else{
            AuthType.PHONE
        }
    }
}

/*
 * Holds the form values the auth screens fill in and turns repository calls into one-shot
 * LiveEvents. Each request method runs through execute on viewModelScope and routes
 * BaseResponse.Success to its success event and plain Error to handleError. ErrorData goes either
 * to a field-error event, when handleFieldError returns true, or to showError(null). Subclasses
 * supply getAuthType, which decides whether the typed value is sent as an email or a phone.
 * Languages are read from cache into languageLiveData and selectedLanguage, and changeLanguage
 * updates selectedLanguage only after the phrases load.
 */
package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.AuthType
import mvg.dragonmoney.app.data.models.http.CheckUserError
import mvg.dragonmoney.app.data.models.http.CheckUserRequest
import mvg.dragonmoney.app.data.models.http.CheckUserResponse
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordError
import mvg.dragonmoney.app.data.models.http.FacebookAuthRequestModel
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordError
import mvg.dragonmoney.app.data.models.http.SignInError
import mvg.dragonmoney.app.data.models.http.SignInResponseModel
import mvg.dragonmoney.app.data.models.http.SignUpError
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordError
import mvg.dragonmoney.app.data.models.http.VerifySignUpError
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

/**
 * Fields and events shared by the sign-in, sign-up and password recovery screens.
 */
abstract class BaseAuthViewModel(
    private val repository: IAuthRepository,
    private val localRep: ILocalizationAndSettingsRepository
) : BaseViewModel() {

    /**
     * Bound to the input screens; checkUser sends emailOrPhone in the email or the phone field,
     * depending on getAuthType.
     */
    var emailOrPhone = ""
    var password = ""
    var confirmPassword = ""
    var newPassword = ""
    var signUpVerifyCode = ""
    var resetPasswordVerifyCode = ""

    /**
     * The language stored as the app language when the language list was last read; the spinner
     * preselects it by equality.
     */
    var selectedLanguage: LanguageResponseModel? = null

    /**
     * Completion events carry no data, and LiveEvent delivers each one once, so a screen that
     * observes again after returning does not repeat its navigation.
     */
    val loginLiveData = LiveEvent<Unit>()
    val registrationLiveData = LiveEvent<Unit>()
    val verifySignUpLiveData = LiveEvent<Unit>()
    val resetPasswordLiveData = LiveEvent<Unit>()
    val verifyResetPasswordLiveData = LiveEvent<Unit>()
    val resetPasswordEnterLiveData = LiveEvent<Unit>()
    val socialMediaOAuthLiveData = LiveEvent<Unit>()
    val cachingPhrasesLiveData = LiveEvent<Unit>()

    val loginErrorLiveData = LiveEvent<SignInError>()
    val registrationErrorLiveData = LiveEvent<SignUpError>()
    val verifySignUpErrorLiveData = LiveEvent<VerifySignUpError>()
    val resetPasswordErrorLiveData = LiveEvent<ResetPasswordError>()
    val verifyResetPasswordErrorLiveData = LiveEvent<VerifyResetPasswordError>()
    val resetPasswordEnterErrorLiveData = LiveEvent<EnterNewPasswordError>()

    val checkUserLiveData = LiveEvent<CheckUserResponse>()
    /**
     * Nullable because the errorFields of ErrorData are passed through as they are.
     */
    val checkUserErrorLiveData = LiveEvent<CheckUserError?>()

    /**
     * A plain MutableLiveData, unlike the events, so the last language list is replayed to a new
     * observer.
     */
    val languageLiveData = MutableLiveData<List<LanguageResponseModel>>()

    /**
     * Chooses the request field in checkUser: EMAIL puts emailOrPhone in email, PHONE puts it in
     * phone.
     */
    abstract fun getAuthType(): AuthType

    /**
     * Asks the server whether an account with the typed e-mail or phone exists.
     */
    fun checkUser() {
        execute(viewModelScope, action = {
            val authType = getAuthType()
            val request = when (authType) {
                // As an expression, this when must cover every AuthType, so a new value needs a
                // branch here.
                AuthType.EMAIL -> CheckUserRequest(authType, email = emailOrPhone)
                AuthType.PHONE -> CheckUserRequest(authType, phone = emailOrPhone)
            }
            when (val response = repository.checkUser(request)) {
                is BaseResponse.Success -> checkUserLiveData.value = response.data
                is BaseResponse.Error -> handleError(response)
                is BaseResponse.ErrorData -> {
                    // The field-error event is posted only when handleFieldError returns true.
                    if (handleFieldError(response)) checkUserErrorLiveData.value = response.errorFields
                }
            }
        })
    }

    /**
     * Both social sign-ins share handleSocialMediaOAuth, so they post the same event and handle
     * errors the same way.
     */
    fun signInWithGoogle(model: GoogleAuthRequestModel) {
        execute(viewModelScope, action = {
            handleSocialMediaOAuth(repository.signInWithGoogle(model))
        })
    }

    fun signInWithFacebook(facebookAuthRequestModel: FacebookAuthRequestModel) {
        execute(viewModelScope, action = {
            handleSocialMediaOAuth(repository.signInWithFacebook(facebookAuthRequestModel))
        })
    }

    /**
     * The repository has already stored the token on success. A refused token carries no fields,
     * so it shows the default error.
     */
    private fun handleSocialMediaOAuth(response: BaseResponse<SignInResponseModel, Unit>) {
        when (response) {
            is BaseResponse.Success -> socialMediaOAuthLiveData.value = Unit
            is BaseResponse.Error -> handleError(response)
            is BaseResponse.ErrorData -> showError(null)
        }
    }

    /**
     * Reads the cached enabled languages and the stored app language.
     */
    fun getAvailableLanguage() {
        // Launched without execute. selectedLanguage is set before the list is posted, so an
        // observer of languageLiveData can already preselect it.
        viewModelScope.launch {
            selectedLanguage = DataStoreUtils.getSelectedLanguage()
            languageLiveData.value = localRep.getAvailableLanguageFromCache()
        }
    }

    /**
     * Loads and caches the phrases of the chosen language (the repository then stores it as the app
     * language), so every screen can read its texts again.
     */
    fun changeLanguage(languageModel: LanguageResponseModel) {
        execute(viewModelScope, action = {
            when (val response = localRep.getPhrasesByLocal(languageModel)) {
                is BaseResponse.Success -> {
                    // Set only after the phrases load, so a failed request keeps the previous
                    // choice.
                    selectedLanguage = languageModel
                    cachingPhrasesLiveData.value = Unit
                }
                is BaseResponse.Error -> handleError(response)
                is BaseResponse.ErrorData -> showError(null)
            }
        })
    }
}

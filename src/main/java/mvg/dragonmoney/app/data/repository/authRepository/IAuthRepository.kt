/*
 * Declares the account calls: sign-in and sign-up with activation, three password reset calls,
 * email and password changes, phone activation and verification, Facebook and Google sign-in, and
 * a user check. Each method takes one request model and returns a BaseResponse. Its second type
 * argument is a method-specific error model, or Unit for the two social sign-ins. A new method
 * here must be added to every implementing class.
 */
package mvg.dragonmoney.app.data.repository.authRepository

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.ChangeEmailError
import mvg.dragonmoney.app.data.models.http.ChangeEmailRequestModel
import mvg.dragonmoney.app.data.models.http.ChangeEmailSuccess
import mvg.dragonmoney.app.data.models.http.ChangePasswordError
import mvg.dragonmoney.app.data.models.http.ChangePasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ChangePasswordResponse
import mvg.dragonmoney.app.data.models.http.CheckUserError
import mvg.dragonmoney.app.data.models.http.CheckUserRequest
import mvg.dragonmoney.app.data.models.http.CheckUserResponse
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordError
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.FacebookAuthRequestModel
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel
import mvg.dragonmoney.app.data.models.http.PasswordResetModel
import mvg.dragonmoney.app.data.models.http.PhoneActivateError
import mvg.dragonmoney.app.data.models.http.PhoneActivationModel
import mvg.dragonmoney.app.data.models.http.PhoneVerifyError
import mvg.dragonmoney.app.data.models.http.PhoneVerifyModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordError
import mvg.dragonmoney.app.data.models.http.ResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordResponseModel
import mvg.dragonmoney.app.data.models.http.SignInError
import mvg.dragonmoney.app.data.models.http.SignInRequestModel
import mvg.dragonmoney.app.data.models.http.SignInResponseModel
import mvg.dragonmoney.app.data.models.http.SignUpError
import mvg.dragonmoney.app.data.models.http.SignUpRequestModel
import mvg.dragonmoney.app.data.models.http.SignUpResponseModel
import mvg.dragonmoney.app.data.models.http.VerifyEmailError
import mvg.dragonmoney.app.data.models.http.VerifyEmailRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyEmailResponse
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordError
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordResponseModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpError
import mvg.dragonmoney.app.data.models.http.VerifySignUpRequestModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpResponseModel

interface IAuthRepository {
    /**
     * signIn, signInWithFacebook and signInWithGoogle all resolve to SignInResponseModel, so
     * callers can handle the three sign-in paths alike on success.
     */
    suspend fun signIn(model: SignInRequestModel): BaseResponse<SignInResponseModel, SignInError>
    suspend fun signUp(model: SignUpRequestModel): BaseResponse<SignUpResponseModel, SignUpError>
    suspend fun activateUser(model: VerifySignUpRequestModel): BaseResponse<VerifySignUpResponseModel, VerifySignUpError>
    /**
     * resetPassword, verifyResetPassword and enterNewPassword each use their own request, success
     * and error models, and none of them shares a type with another.
     */
    suspend fun resetPassword(model: ResetPasswordRequestModel): BaseResponse<ResetPasswordResponseModel, ResetPasswordError>
    suspend fun verifyResetPassword(model: VerifyResetPasswordRequestModel): BaseResponse<VerifyResetPasswordResponseModel, VerifyResetPasswordError>
    /**
     * The only reset call whose success type is PasswordResetModel, which carries a token and an
     * optional user.
     */
    suspend fun enterNewPassword(model: EnterNewPasswordRequestModel): BaseResponse<PasswordResetModel, EnterNewPasswordError>
    suspend fun changeEmail(model: ChangeEmailRequestModel): BaseResponse<ChangeEmailSuccess, ChangeEmailError>
    suspend fun verifyEmail(model: VerifyEmailRequestModel): BaseResponse<VerifyEmailResponse, VerifyEmailError>
    suspend fun changePassword(model: ChangePasswordRequestModel): BaseResponse<ChangePasswordResponse, ChangePasswordError>
    /**
     * Uses PhoneActivationModel as both request and success body. verifyPhoneNumber does the same
     * with PhoneVerifyModel.
     */
    suspend fun activatePhoneNumber(model: PhoneActivationModel): BaseResponse<PhoneActivationModel, PhoneActivateError>
    suspend fun verifyPhoneNumber(model: PhoneVerifyModel): BaseResponse<PhoneVerifyModel, PhoneVerifyError>
    /**
     * Both social sign-ins declare Unit as the error type, so no field-level error body is typed
     * for them.
     */
    suspend fun signInWithFacebook(model: FacebookAuthRequestModel): BaseResponse<SignInResponseModel, Unit>
    suspend fun signInWithGoogle(model: GoogleAuthRequestModel): BaseResponse<SignInResponseModel, Unit>
    suspend fun checkUser(model: CheckUserRequest): BaseResponse<CheckUserResponse, CheckUserError>
}

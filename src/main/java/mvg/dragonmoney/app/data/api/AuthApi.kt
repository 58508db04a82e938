/*
 * Retrofit interface for the server's account and authentication endpoints, all under api/auth/.
 * Every call suspends and returns the raw Response, so callers decide from the status code whether
 * to read the body. Sign-in by password, Google or Facebook all decode into the same
 * SignInResponseModel. Sign-up is a POST followed by a POST to its verify endpoint. Phone
 * activation and email change each pair a sending call with a verifying one.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.data.models.http.ChangeEmailRequestModel
import mvg.dragonmoney.app.data.models.http.ChangeEmailSuccess
import mvg.dragonmoney.app.data.models.http.ChangePasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ChangePasswordResponse
import mvg.dragonmoney.app.data.models.http.CheckUserRequest
import mvg.dragonmoney.app.data.models.http.CheckUserResponse
import mvg.dragonmoney.app.data.models.http.EnterNewPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.FacebookAuthRequestModel
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel
import mvg.dragonmoney.app.data.models.http.PasswordResetModel
import mvg.dragonmoney.app.data.models.http.PhoneActivationModel
import mvg.dragonmoney.app.data.models.http.PhoneVerifyModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.ResetPasswordResponseModel
import mvg.dragonmoney.app.data.models.http.SignInRequestModel
import mvg.dragonmoney.app.data.models.http.SignInResponseModel
import mvg.dragonmoney.app.data.models.http.SignUpRequestModel
import mvg.dragonmoney.app.data.models.http.SignUpResponseModel
import mvg.dragonmoney.app.data.models.http.VerifyEmailRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyEmailResponse
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordResponseModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpRequestModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpResponseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApi {

    /**
     * Sends only the CheckUserRequest body and returns CheckUserResponse, with no credentials in
     * the call itself.
     */
    @POST("api/auth/check-user/")
    suspend fun checkUser(@Body model: CheckUserRequest): Response<CheckUserResponse>

    @POST("api/auth/sign-in/")
    suspend fun signIn(@Body model: SignInRequestModel): Response<SignInResponseModel>

    @POST("api/auth/sign-up/")
    suspend fun signUp(@Body model: SignUpRequestModel): Response<SignUpResponseModel>

    @POST("api/auth/sign-up/verify/")
    suspend fun activateUser(@Body model: VerifySignUpRequestModel): Response<VerifySignUpResponseModel>

    /**
     * Password reset uses three endpoints under password/reset/: this POST, a GET to verify/ and a
     * POST to confirm/.
     */
    @POST("api/auth/password/reset/")
    suspend fun resetPassword(@Body model: ResetPasswordRequestModel): Response<ResetPasswordResponseModel>

    /**
     * Unlike its neighbours, this call carries its data as query parameters: the code goes as an
     * integer, and the type and the email or phone go as strings.
     */
    @GET("api/auth/password/reset/verify/")
    suspend fun verifyResetPassword(
        @Query("code") code: Int,
        @Query("type") type: String,
        @Query("email_or_phone") emailOrPhone: String
    ): Response<VerifyResetPasswordResponseModel>

    @POST("api/auth/password/reset/confirm/")
    suspend fun enterNewPassword(@Body model: EnterNewPasswordRequestModel): Response<PasswordResetModel>

    @POST("api/auth/google/")
    suspend fun signInWithGoogle(@Body model: GoogleAuthRequestModel): Response<SignInResponseModel>

    @POST("api/auth/facebook/")
    suspend fun signInWithFacebook(@Body model: FacebookAuthRequestModel): Response<SignInResponseModel>

    /**
     * The send-code and verify phone calls each decode their response into the same model type as
     * their request body.
     */
    @POST("api/auth/phone/send-code/")
    suspend fun activatePhoneNumber(@Body model: PhoneActivationModel): Response<PhoneActivationModel>

    @POST("api/auth/phone/verify/")
    suspend fun verifyPhoneNumber(@Body model: PhoneVerifyModel): Response<PhoneVerifyModel>

    @POST("api/auth/email/change/")
    suspend fun changeEmail(@Body model: ChangeEmailRequestModel): Response<ChangeEmailSuccess>

    @POST("api/auth/email/verify/")
    suspend fun changedEmailVerify(@Body model: VerifyEmailRequestModel): Response<VerifyEmailResponse>

    @POST("api/auth/password/change/")
    suspend fun changePassword(@Body model: ChangePasswordRequestModel): Response<ChangePasswordResponse>
}

/*
 * Turns each auth endpoint reply into a BaseResponse, and every method follows the same steps:
 * call the matching AuthApi function, read the body and the error body once, then branch on the
 * success flag and the HTTP status. The state these methods change lives outside the class.
 * App.instance is invalidated on 401 or 403, DataStoreUtils gets a logged-in UserState after a
 * successful sign-in style call, and the injected user repository caches the user after email
 * verification. Methods that write such state first assign the branch result to data and write
 * after the try block, while the rest return from inside it. Coroutine cancellation passes through
 * untouched, and any other thrown exception becomes an Error carrying its message.
 */
package mvg.dragonmoney.app.data.repository.authRepository

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.api.AuthApi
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
import mvg.dragonmoney.app.data.models.http.VerifySignUpError
import mvg.dragonmoney.app.data.models.http.VerifySignUpRequestModel
import mvg.dragonmoney.app.data.models.http.VerifySignUpResponseModel
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.shared.DataStoreUtils
import timber.log.Timber

/**
 * Shared handling for every auth call. A 2xx reply with a body becomes Success, a 400 reply with
 * an error body becomes ErrorData parsed from that body, and every other outcome becomes Error,
 * including a failure of the api call itself.
 */
abstract class BaseAuthRepositoryImpl(
    private val api: AuthApi,
    private val userRepositoryImpl: IUserRepository
) : IAuthRepository {
    /**
     * Sends the sign-in request and stores the returned token as the logged-in user state, but
     * only on Success. A 2xx reply with a body gives Success plus the state write. A 2xx reply
     * without a body ends as Error("Response body cannot be empty"). A 400 reply with a parsable
     * body gives ErrorData. A 401 or 403 gives Error("Unauthorized") after App.instance is
     * invalidated. A 500 with an error body gives an Error with no message argument.
     */
    override suspend fun signIn(model: SignInRequestModel): BaseResponse<SignInResponseModel, SignInError> {
        // The whole try/catch is an expression, so data holds whichever BaseResponse a branch or
        // catch block produced, and the code can check it after the block.
        val data = try {
            val resp = api.signIn(model)
            // In Retrofit, body is null when the reply is not successful and errorBody is null
            // when it is, so at most one of the two has content for the branches below.
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                // isSuccessful is true for any status from 200 to 299, so a 2xx reply is settled
                // here before any status code is checked.
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        // Throwing instead of returning sends this case down the one error path:
                        // the warning is logged, then the generic catch below turns the exception
                        // into an Error with this message.
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                // Reached only for replies outside 2xx. A failed reply that has no error body
                // skips the status switch and gets the plain Error at the end.
                errorBody != null -> {
                    when (resp.code()) {
                        400 -> {
                            // The error body can be read only once, so its text is taken a single
                            // time here and handed to the decoder.
                            val errorString = errorBody.string()
                            // ignoreUnknownKeys lets the decode succeed when the reply has fields
                            // SignInError does not declare. Text that is not valid JSON, or that
                            // lacks a required field, still throws, and the generic catch turns
                            // that into an Error with the parser's message. A new Json instance is
                            // built for every 400 reply.
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<SignInError>(errorString)
                            )
                        }

                        // 404 has its own branch but returns the same message-less Error as the
                        // else branch.
                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            // Runs before the Unauthorized result is returned, so the app-wide
                            // invalidation has already happened by the time the caller sees the
                            // result.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    // A failed reply with no error body has nothing to parse, so it gets an Error
                    // with no message argument.
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            // CancellationException is a subtype of Exception, so this clause must stay above the
            // generic one. Otherwise a cancelled coroutine would get an ordinary Error back, and
            // the cancellation would not reach its caller.
            throw exc
        } catch (exc: Exception) {
            // Catches failures of the api call itself, the empty-body exception above and JSON
            // decode failures in the same way. exc.message may be null, in which case the Error
            // carries null.
            BaseResponse.Error(exc.message)
        }

        // This write is outside the try block, so an exception thrown while storing the state
        // reaches the caller instead of becoming an Error.
        if (data is BaseResponse.Success) {
            // After the smart cast, data.data is the SignInResponseModel, and its token becomes
            // the logged-in marker.
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Runs the same steps as signIn, and on Success also stores the token from
     * SignUpResponseModel. A completed sign-up therefore leaves the user logged in without a
     * separate sign-in call.
     */
    override suspend fun signUp(model: SignUpRequestModel): BaseResponse<SignUpResponseModel, SignUpError> {
        val data = try {
            val resp = api.signUp(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                // As in signIn, a 2xx reply without a body does not return here; it throws and
                // comes back from the catch as an Error.
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        // A 400 reply is decoded into SignUpError. If the decode fails, the
                        // generic catch gives an Error with the parser's message instead of
                        // ErrorData.
                        400 -> {
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<SignUpError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        // Every method in this class handles 401 and 403 in one shared branch, and
                        // each one calls the invalidation before returning.
                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            // Rethrown so that cancelling the calling coroutine stops the sign-up flow instead of
            // producing an Error result.
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        // Failed results leave the stored user state as it was. Only Success replaces it.
        if (data is BaseResponse.Success) {
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Posts the sign-up verification model. On Success it stores the token from
     * VerifySignUpResponseModel as the logged-in state, so activating the account signs the user
     * in.
     */
    override suspend fun activateUser(model: VerifySignUpRequestModel): BaseResponse<
            VerifySignUpResponseModel,
            VerifySignUpError
            > {
        val data = try {
            // Any exception from the api call itself, such as a network failure, goes straight to
            // the catch blocks, so data is still always set.
            val resp = api.activateUser(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        // Decoded into VerifySignUpError. Keys that type does not declare are
                        // skipped because of ignoreUnknownKeys.
                        400 -> {
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<VerifySignUpError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        // Same as the other methods: the invalidation runs first, then
                        // Error("Unauthorized") becomes data, and no token is written.
                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        // The smart cast to Success makes data.data a VerifySignUpResponseModel, which has the
        // token stored here.
        if (data is BaseResponse.Success) {
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Returns from inside the try instead of assigning to a variable, because nothing is written
     * afterwards. Each branch below ends in its own return, and a thrown exception leaves through
     * the catch blocks.
     */
    override suspend fun resetPassword(
        model: ResetPasswordRequestModel
    ): BaseResponse<ResetPasswordResponseModel, ResetPasswordError> {
        try {
            val resp = api.resetPassword(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        // A reset request writes no user state, even on Success, so the caller has
                        // to continue the flow itself.
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        // The generic catch of this same method catches this exception, so
                        // resetPassword returns an Error with this message instead of throwing.
                        throw exc
                    }
                }

                errorBody != null -> {
                    // return when makes the chosen status branch the method's result directly. The
                    // cases are 400 for ErrorData, 404 and unlisted codes for a plain Error, and
                    // 401 or 403 for Unauthorized.
                    return when (resp.code()) {
                        400 -> {
                            // Reading the text consumes the error body, so this is its only read
                            // in the method.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<ResetPasswordError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            // Invalidation happens even though a reset request normally comes from
                            // a user who is not logged in, because the status switch is the same
                            // in every method.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            // A null exc.message gives an Error whose message is null.
            return BaseResponse.Error(exc.message)
        }
    }

    /**
     * Returns PasswordResetModel on Success. Its token is saved as the logged-in state, so setting
     * the new password also signs the user in.
     */
    override suspend fun enterNewPassword(
        model: EnterNewPasswordRequestModel
    ): BaseResponse<PasswordResetModel, EnterNewPasswordError> {
        val data = try {
            // The request carries the new password, and the reply is expected to contain a token.
            val resp = api.enterNewPassword(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        400 -> {
                            // The text is decoded into EnterNewPasswordError. A body that does not
                            // match it leaves through the generic catch as an Error.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<EnterNewPasswordError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        // Reached after the try block for every result, but the state is written only when the
        // branch produced Success.
        if (data is BaseResponse.Success) {
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Calls the change-email endpoint and returns its result without writing any token or user
     * state.
     */
    override suspend fun changeEmail(
        model: ChangeEmailRequestModel
    ): BaseResponse<ChangeEmailSuccess, ChangeEmailError> {
        try {
            val resp = api.changeEmail(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        // Returning here exits the method. The empty-body case below throws, and
                        // the catch at the end of this method turns that into an Error.
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    return when (resp.code()) {
                        400 -> {
                            // The decoded ChangeEmailError is returned as ErrorData only when the
                            // status is exactly 400. For example, a 422 reply with a body gets a
                            // plain Error.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<ChangeEmailError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            return BaseResponse.Error(exc.message)
        }
    }

    /**
     * Calls api.changedEmailVerify. Unlike the sign-in methods, it hands the user from the reply
     * to the user repository instead of writing a UserState.
     */
    override suspend fun verifyEmail(
        model: VerifyEmailRequestModel
    ): BaseResponse<VerifyEmailResponse, VerifyEmailError> {
        val data = try {
            val resp = api.changedEmailVerify(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    // A 2xx reply must carry a VerifyEmailResponse, because the caching step below
                    // reads its user.
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        400 -> {
                            // The text is decoded into VerifyEmailError, with unknown keys
                            // ignored.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<VerifyEmailError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        // userRepositoryImpl is used only here in this class. The call is outside the try block,
        // so a failure while caching reaches the caller instead of becoming an Error.
        if (data is BaseResponse.Success) {
            // After the smart cast, data.data is a VerifyEmailResponse, and its user field is what
            // gets cached.
            userRepositoryImpl.cachingUserData(data.data.user)
        }
        return data
    }

    /**
     * Wraps the password-change call. No token or user state is written, whatever the result.
     */
    override suspend fun changePassword(
        model: ChangePasswordRequestModel
    ): BaseResponse<ChangePasswordResponse, ChangePasswordError> {
        try {
            val resp = api.changePassword(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        // A successful change returns ChangePasswordResponse as it is, and the
                        // stored logged-in state stays unchanged.
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    return when (resp.code()) {
                        400 -> {
                            // The text is decoded into ChangePasswordError. A parse failure
                            // becomes an Error with the parser's message.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<ChangePasswordError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            // A 401 or 403 here still invalidates App.instance, the same as for
                            // any other endpoint in this class.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            return BaseResponse.Error(exc.message)
        }
    }

    /**
     * The success type is the same PhoneActivationModel type as the request, so a Success holds
     * whatever the server sends back in that shape. Nothing is stored on Success.
     */
    override suspend fun activatePhoneNumber(
        model: PhoneActivationModel
    ): BaseResponse<PhoneActivationModel, PhoneActivateError> {
        try {
            val resp = api.activatePhoneNumber(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        // The body is returned as the server sent it. The request model passed in
                        // is not reused for the result.
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    return when (resp.code()) {
                        400 -> {
                            // A 400 body is decoded into PhoneActivateError.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<PhoneActivateError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            return BaseResponse.Error(exc.message)
        }
    }

    /**
     * Like activatePhoneNumber, it decodes the reply as the request type, PhoneVerifyModel, and
     * writes no state whatever the result.
     */
    override suspend fun verifyPhoneNumber(
        model: PhoneVerifyModel
    ): BaseResponse<PhoneVerifyModel, PhoneVerifyError> {
        try {
            val resp = api.verifyPhoneNumber(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    return when (resp.code()) {
                        400 -> {
                            // A 400 body is decoded into PhoneVerifyError. A 404 or any unlisted
                            // status gives a plain Error.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<PhoneVerifyError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            return BaseResponse.Error(exc.message)
        }
    }

    /**
     * The error type is Unit, so a 400 body the decoder accepts becomes ErrorData holding only
     * Unit. One it rejects becomes an Error with the decoder's message. Success leads to the same
     * token write as signIn.
     */
    override suspend fun signInWithFacebook(
        model: FacebookAuthRequestModel
    ): BaseResponse<SignInResponseModel, Unit> {
        val data = try {
            // The request carries the Facebook credential model, and a successful reply has the
            // same SignInResponseModel shape as a password sign-in.
            val resp = api.signInWithFacebook(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        400 -> {
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            // Decoding to Unit keeps none of the server's error fields, so callers
                            // get no field-level details for this call.
                            BaseResponse.ErrorData(
                                json.decodeFromString<Unit>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        if (data is BaseResponse.Success) {
            // A successful social sign-in ends in the same logged-in state as signIn, based on the
            // token in SignInResponseModel.
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Same flow as signInWithFacebook, using the Google request model: errors carry only Unit, and
     * Success stores the token.
     */
    override suspend fun signInWithGoogle(
        model: GoogleAuthRequestModel
    ): BaseResponse<SignInResponseModel, Unit> {
        val data = try {
            val resp = api.signInWithGoogle(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    when (resp.code()) {
                        400 -> {
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            // As in the Facebook variant, the 400 body is decoded to Unit, so
                            // ErrorData carries no details.
                            BaseResponse.ErrorData(
                                json.decodeFromString<Unit>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            BaseResponse.Error(exc.message)
        }

        if (data is BaseResponse.Success) {
            // The stored state is the same as after a password sign-in, so the rest of the app
            // cannot tell from it which method was used.
            DataStoreUtils.setUserState(UserState.Logged(data.data.token))
        }
        return data
    }

    /**
     * Calls the user check endpoint and returns its result without touching stored state. A 404
     * gives the same message-less Error as other unlisted statuses.
     */
    override suspend fun checkUser(
        model: CheckUserRequest
    ): BaseResponse<CheckUserResponse, CheckUserError> {
        try {
            val resp = api.checkUser(model)
            val body = resp.body()
            val errorBody = resp.errorBody()
            when {
                resp.isSuccessful -> {
                    if (body != null) {
                        // A CheckUserResponse is returned only when the reply is 2xx with a body.
                        // An empty 2xx reply becomes Error("Response body cannot be empty")
                        // through the catch below.
                        return BaseResponse.Success(body)
                    } else {
                        val exc = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(exc)
                        throw exc
                    }
                }

                errorBody != null -> {
                    return when (resp.code()) {
                        400 -> {
                            // A 400 body is decoded into CheckUserError and returned as ErrorData.
                            val errorString = errorBody.string()
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(
                                json.decodeFromString<CheckUserError>(errorString)
                            )
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        else -> BaseResponse.Error()
                    }
                }

                else -> {
                    return BaseResponse.Error()
                }
            }
        } catch (exc: CancellationException) {
            // Cancellation of the calling coroutine is rethrown here too, before the generic catch
            // that turns every other exception into an Error.
            throw exc
        } catch (exc: Exception) {
            return BaseResponse.Error(exc.message)
        }
    }
}

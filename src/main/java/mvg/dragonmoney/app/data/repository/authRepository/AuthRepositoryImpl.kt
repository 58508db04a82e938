/*
 * Calls the auth API to verify a password-reset code and turns the HTTP result into a
 * BaseResponse. A successful response gives its body, a 400 gives typed error data, and a 401 or
 * 403 gives an "Unauthorized" error after the app is invalidated. Any other status gives a plain
 * error. Every exception except coroutine cancellation becomes an error carrying its message.
 */
package mvg.dragonmoney.app.data.repository.authRepository

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.AuthApi
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordError
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordRequestModel
import mvg.dragonmoney.app.data.models.http.VerifyResetPasswordResponseModel
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import timber.log.Timber

class AuthRepositoryImpl(
    private val api: AuthApi,
    private val userRepositoryImpl: IUserRepository): BaseAuthRepositoryImpl(api,userRepositoryImpl) {
    override suspend fun verifyResetPassword(model: VerifyResetPasswordRequestModel): BaseResponse<VerifyResetPasswordResponseModel, VerifyResetPasswordError> {
        return try {
            // A non-numeric code makes toInt throw NumberFormatException, which the generic catch
            // returns as an Error with that message.
            val response = api.verifyResetPassword(model.code.toInt(), model.authType.value, model.emailOrPhone)
            val body = response.body()
            val errorBody = response.errorBody()
            if (response.isSuccessful) {
                if (body != null) {
                    BaseResponse.Success(body)
                } else {
                    // Throwing here sends the empty-body case to the generic catch, so the caller
                    // gets an Error with this message.
                    val emptyBodyException = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(emptyBodyException)
                    throw emptyBodyException
                }
            }
            else {
                if (errorBody != null) {
                    when (response.code()) {
                        400 -> {
                            // Bad request carries a typed error payload
                            val errorString = errorBody.string()
                            // ignoreUnknownKeys lets extra server fields through; a malformed
                            // payload still fails decoding and ends in the generic catch.
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(json.decodeFromString<VerifyResetPasswordError>(errorString))
                        }
                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> BaseResponse.Error()
                        else -> BaseResponse.Error()
                    }
                }
                else {
                    // A failed response with no error body returns Error() whatever its status
                    // code.
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation propagating, since the generic catch below would
            // otherwise swallow it as an Error.
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
    }
}

package mvg.dragonmoney.app.data.repository.loansRepository

import java.net.HttpURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.LoansApi
import mvg.dragonmoney.app.data.models.http.CreateLoanError
import mvg.dragonmoney.app.data.models.http.CreateLoanModel
import mvg.dragonmoney.app.data.models.http.CreateLoanResponseModel
import mvg.dragonmoney.app.data.models.http.LoanPercentRequest
import mvg.dragonmoney.app.data.models.http.LoanPercentResponse
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.data.models.http.ProcessingStagesResponse
import mvg.dragonmoney.app.data.models.http.UpdateStage
import mvg.dragonmoney.app.data.parseErrorJson
import timber.log.Timber

// base implementation of loans
abstract class BaseLoansRepositoryImpl(private val api: LoansApi) : ILoansRepository {
    /**
     * Maps the response to one of three results. A 2xx with a body gives Success. A 400 whose
     * error body decodes gives ErrorData. Everything else gives Error, including any exception
     * thrown inside the try other than a cancellation, which is passed on.
     */
    override suspend fun getLoans(): BaseResponse<List<LoansResponseModel>, Unit> {
        // request to API
        return try {
            val response = api.getLoans()
            // handling of our response
            val body = response.body()
            val error = response.errorBody()
            // checking are request was successful
            if (response.isSuccessful) {
                if (body != null) return BaseResponse.Success(body)
                else {
                    // if data not found(valid but empty) throw this
                    val illegalArgumentException =
                        IllegalArgumentException("Response body cannot be empty")
                    // Logged here because the catch below turns it into Error("Response body
                    // cannot be empty") without logging it.
                    Timber.w(illegalArgumentException)
                    throw illegalArgumentException
                }
            } else {
                // handling different elements
                if (error != null) {
                    // Only reached with a non-null error body. Without one, even a 401 or 403
                    // skips invalidate and falls to the plain Error below. A 404 and any status
                    // not listed end in the same argument-free Error.
                    when (response.code()) {
                        // 400 - bad request
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // deserialization of our DTO
                            val model = Json {
                                // A new Json with the shared error-parsing settings is built on
                                // every 400, and error.string() reads the body once. If the body
                                // does not decode as the target type, the catch below returns
                                // Error with the exception message, not ErrorData.
                                this.parseErrorJson()
                            }.decodeFromString<Unit>(error.string())
                            return BaseResponse.ErrorData(model)
                        }
                        // 403 forbidden, the same as 401 unauthenticated
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            // Runs for 401 and 403 alike, before the "Unauthorized" result reaches
                            // the caller.
                            App.instance.invalidate()
                            return BaseResponse.Error("Unauthorized")
                        }
                        // not found
                        HttpURLConnection.HTTP_NOT_FOUND -> return BaseResponse.Error()
                    }
                }
                // if no one checks not work, default return
                return BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // e.message can be null, so this Error may carry no text.
            return BaseResponse.Error(e.message)
        }
    }

    /**
     * Same mapping as getLoans, except a 400 decodes the error body into CreateLoanError so the
     * caller gets the server's error model in ErrorData.
     */
    override suspend fun createLoans(model: CreateLoanModel): BaseResponse<CreateLoanResponseModel, CreateLoanError> {
        // request to API
        return try {
            val response = api.createLoans(model)
            // handling of our response
            val body = response.body()
            val error = response.errorBody()
            // checking are request was successful
            if (response.isSuccessful) {
                if (body != null) return BaseResponse.Success(body)
                else {
                    // if data not found(valid but empty) throw this
                    val illegalArgumentException =
                        IllegalArgumentException("Response body cannot be empty")
                    Timber.w(illegalArgumentException)
                    throw illegalArgumentException
                }
            } else {
                // handling different elements
                if (error != null) {
                    when (response.code()) {
                        // 400 - bad request
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // deserialization of our DTO
                            val errorBody = Json {
                                this.parseErrorJson()
                            }.decodeFromString<CreateLoanError>(error.string())
                            return BaseResponse.ErrorData(errorBody)
                        }
                        // 403 forbidden, the same as 401 unauthenticated
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            App.instance.invalidate()
                            return BaseResponse.Error("Unauthorized")
                        }
                        // not found
                        HttpURLConnection.HTTP_NOT_FOUND -> return BaseResponse.Error()
                    }
                }
                // if no one checks not work, default return
                return BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return BaseResponse.Error(e.message)
        }
    }

    /**
     * Only amount and days from the request model are sent. The response mapping matches getLoans.
     */
    override suspend fun getLoanPercent(model: LoanPercentRequest): BaseResponse<LoanPercentResponse, Unit> {
        // request to API
        return try {
            val response = api.getLoanPercent(model.amount, model.days)
            // handling our response
            val body = response.body()
            val error = response.errorBody()
            // checking is request was successful
            if (response.isSuccessful) {
                if (body != null) return BaseResponse.Success(body)
                else {
                    // if data not found(valid but empty) throw this
                    val illegalArgumentException =
                        IllegalArgumentException("Response body cannot be empty")
                    Timber.w(illegalArgumentException)
                    throw illegalArgumentException
                }
            } else {
                // handling different elements
                if (error != null) {
                    when (response.code()) {
                        // 400 - bad request
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // deserialization of our DTO
                            val errorBody = Json {
                                this.parseErrorJson()
                            }.decodeFromString<Unit>(error.string())
                            return BaseResponse.ErrorData(errorBody)
                        }
                        // 403 forbidden, the same as 401 unauthenticated
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            App.instance.invalidate()
                            return BaseResponse.Error("Unauthorized")
                        }
                        // not found
                        HttpURLConnection.HTTP_NOT_FOUND -> return BaseResponse.Error()
                    }
                }
                // if no one checks not work, default return
                return BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return BaseResponse.Error(e.message)
        }
    }

    /**
     * Same mapping as getLoans, with the stages list as the success body.
     */
    override suspend fun getProcessStages(): BaseResponse<List<ProcessingStagesResponse>, Unit> {
        // request to API
        return try {
            val response = api.getProcessStages()
            // handling of our response
            val body = response.body()
            val error = response.errorBody()
            // checking are request was successful
            if (response.isSuccessful) {
                if (body != null) return BaseResponse.Success(body)
                else {
                    // if data not found(valid but empty) throw this
                    val illegalArgumentException =
                        IllegalArgumentException("Response body cannot be empty")
                    Timber.w(illegalArgumentException)
                    throw illegalArgumentException
                }
            } else {
                // handling different elements
                if (error != null) {
                    when (response.code()) {
                        // 400 - bad request
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // deserialization of our DTO
                            val errorBody = Json {
                                this.parseErrorJson()
                            }.decodeFromString<Unit>(error.string())
                            return BaseResponse.ErrorData(errorBody)
                        }
                        // 403 forbidden, the same as 401 unauthenticated
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            App.instance.invalidate()
                            return BaseResponse.Error("Unauthorized")
                        }
                        // not found
                        HttpURLConnection.HTTP_NOT_FOUND -> return BaseResponse.Error()
                    }
                }
                // if no one checks not work, default return
                return BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return BaseResponse.Error(e.message)
        }
    }

    /**
     * The success type is Unit, yet a successful response whose body() is null still returns Error
     * through the empty-body throw.
     */
    override suspend fun updateStage(model: UpdateStage): BaseResponse<Unit, Unit> {
        // request to API
        return try {
            val response = api.updateStage(model)
            // handling of our response
            val body = response.body()
            val error = response.errorBody()
            // checking are request was successful
            if (response.isSuccessful) {
                if (body != null) return BaseResponse.Success(body)
                else {
                    // if data not found(valid but empty) throw this
                    val illegalArgumentException =
                        IllegalArgumentException("Response body cannot be empty")
                    Timber.w(illegalArgumentException)
                    throw illegalArgumentException
                }
            } else {
                // handling different elements
                if (error != null) {
                    when (response.code()) {
                        // 400 - bad request
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            // deserialization of our DTO
                            val errorBody = Json {
                                this.parseErrorJson()
                            }.decodeFromString<Unit>(error.string())
                            return BaseResponse.ErrorData(errorBody)
                        }
                        // 403 forbidden, the same as 401 unauthenticated
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            App.instance.invalidate()
                            return BaseResponse.Error("Unauthorized")
                        }
                        // not found
                        HttpURLConnection.HTTP_NOT_FOUND -> return BaseResponse.Error()
                    }
                }
                // if no one checks not work, default return
                return BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return BaseResponse.Error(e.message)
        }
    }
}

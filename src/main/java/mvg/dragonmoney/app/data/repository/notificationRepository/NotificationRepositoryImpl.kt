/*
 * Wraps the remote notification endpoints of NotificationsApi in suspend calls that never throw to
 * the caller except on coroutine cancellation. Request models are turned into DTOs by the injected
 * mappers before each call. Only the notification list goes through a mapper on the way back; the
 * other four calls return the response body as is. The methods share no mutable state. The only
 * side effect beyond the request is App.instance.invalidate() on a 401 or 403 from any of them.
 */
package mvg.dragonmoney.app.data.repository.notificationRepository

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.NotificationsApi
import mvg.dragonmoney.app.presentation.ui.notification.mapper.NotificationDTOListMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadAllRequestModelToDTOMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadStateRequestModelToDTOMapper
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestModel
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestModel
import timber.log.Timber

/**
 * Every method maps a Retrofit response to BaseResponse the same way: success with a body gives
 * Success, 400 gives ErrorData, 401/403 calls App.instance.invalidate(), and any other case
 * gives Error.
 */
class NotificationRepositoryImpl(
    private val notificationsApi: NotificationsApi,
    private val notificationListMapper: NotificationDTOListMapper,
    private val readStateRequestModelToDTOMapper: ReadStateRequestModelToDTOMapper,
    private val readAllRequestMapper: ReadAllRequestModelToDTOMapper
) : INotificationRepository {


    /**
     * Result is the list built by notificationListMapper from the response body. Failures come
     * back as BaseResponse values instead of exceptions, so callers branch on the result type.
     */
    override suspend fun getNotifications(): BaseResponse<List<NotificationModel>, Unit> {
        return try {
            val response = notificationsApi.getNotifications()
            val body = response.body()
            val errorBody = response.errorBody()
            when {
                response.isSuccessful -> {
                    // A successful reply with no body is logged as a warning and thrown, and the
                    // catch below then returns Error("Response body cannot be empty"). Retrofit
                    // gives a null body for 204 and 205 replies, so those end here too.
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    BaseResponse.Success(notificationListMapper.map(body))
                }
                // This branch handles unsuccessful replies that carry an error body; the status
                // code picks the result.
                errorBody != null -> {
                    when (response.code()) {
                        400 -> {
                            // With ignoreUnknownKeys, Unit.serializer() accepts any JSON object, for
                            // example {"message":"bad"}, and returns Unit. A body that is not a
                            // JSON object throws, and the catch turns that into Error with the
                            // parser's message.
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                        }
                        401, 403 -> {
                            // The invalidate call runs before the Error is built, so it happens on
                            // every 401 or 403 whatever the caller does with the result.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        // A 404 gives the same message-less Error as any other unhandled code, so
                        // callers cannot tell them apart.
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            BaseResponse.Error()
                        }
                    }
                }
                else -> {
                    // This branch is an unsuccessful reply whose error body is null, giving Error
                    // with a null message.
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so without this rethrow the general
            // catch below would turn a cancelled coroutine into an Error result and cancellation
            // would not propagate.
            throw e
        } catch (e: Exception) {
            // Only exceptions thrown inside the try, other than a cancellation, become Error
            // results. This covers the request itself, the empty-body check and JSON decoding.
            BaseResponse.Error(e.message)
        }
    }

    /**
     * The id is sent as its decimal string, so 42 goes out as "42". The model is mapped inside the
     * try, so an exception from readStateRequestModelToDTOMapper also ends as Error.
     */
    override suspend fun changeReadState(id: Int, model: ReadStateRequestModel): BaseResponse<Unit, Unit> {
        return try {
            val response = notificationsApi.changeReadState(id.toString(), readStateRequestModelToDTOMapper.map(model))
            val body = response.body()
            val errorBody = response.errorBody()
            when {
                response.isSuccessful -> {
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    // The body is Unit here, so Success carries no data; only its presence on a
                    // successful reply is checked.
                    BaseResponse.Success(body)
                }
                errorBody != null -> {
                    when (response.code()) {
                        400 -> {
                            val json = Json { ignoreUnknownKeys = true }
                            // errorBody.string() reads the whole error stream, which can be
                            // consumed once, so it is read only at this point.
                            BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                        }
                        401, 403 -> {
                            // This mirrors getNotifications: an auth failure on a read-state
                            // change triggers the same invalidate call.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            BaseResponse.Error()
                        }
                    }
                }
                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
    }

    /**
     * The request model goes through readAllRequestMapper before the call. No id is passed, so the
     * request body alone decides what the server marks.
     */
    override suspend fun readAll(model: ReadAllRequestModel): BaseResponse<Unit, Unit> {
        return try {
            val response = notificationsApi.readAll(readAllRequestMapper.map(model))
            val body = response.body()
            val errorBody = response.errorBody()
            when {
                response.isSuccessful -> {
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    // As with changeReadState, success means a 2xx reply with a non-null Unit
                    // body.
                    BaseResponse.Success(body)
                }
                errorBody != null -> {
                    when (response.code()) {
                        400 -> {
                            // A new Json instance is built for each 400 reply; none is shared
                            // between methods or calls.
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                        }
                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            BaseResponse.Error()
                        }
                    }
                }
                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
    }

    /**
     * lastId is passed to the API unchanged; this method does not check or convert it.
     */
    override suspend fun deleteAll(lastId: String): BaseResponse<Unit, Unit> {
        return try {
            val response = notificationsApi.deleteAll(lastId)
            val body = response.body()
            val errorBody = response.errorBody()
            when {
                response.isSuccessful -> {
                    // An empty but successful reply from this call also becomes Error through the
                    // throw and catch.
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    BaseResponse.Success(body)
                }
                errorBody != null -> {
                    when (response.code()) {
                        400 -> {
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                        }
                        401, 403 -> {
                            // The 401/403 handling is repeated in every method, so a change to
                            // auth handling has to be made in all five.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            BaseResponse.Error()
                        }
                    }
                }
                else -> {
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
    }

    /**
     * Deletes a single notification by id. The id string goes to the API without checks, and the
     * response handling matches the other methods.
     */
    override suspend fun delete(id: String): BaseResponse<Unit, Unit> {
        return try {
            val response = notificationsApi.delete(id)
            val body = response.body()
            val errorBody = response.errorBody()
            when {
                response.isSuccessful -> {
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    // Success holds the Unit body from the reply.
                    BaseResponse.Success(body)
                }
                errorBody != null -> {
                    when (response.code()) {
                        400 -> {
                            val json = Json { ignoreUnknownKeys = true }
                            BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                        }
                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            BaseResponse.Error()
                        }
                    }
                }
                else -> {
                    // An unsuccessful reply with no error body gives a message-less Error here as
                    // well.
                    BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A network failure, the empty-body throw or a 400 body that fails to parse all end
            // here, with the exception message as the Error text.
            BaseResponse.Error(e.message)
        }
    }


}

/*
 * Wraps each user API call and turns its response into a BaseResponse, keeping one cached
 * UserModel that is pushed to collectors of a shared flow. Every network method works the same
 * way. A success with a null body is logged and reported as Error. Otherwise 400 decodes the error
 * body into the method's error type, 401 and 403 call App.instance.invalidate() and return
 * Error("Unauthorized"), and 404, any other code or a missing error body give a bare Error().
 * Successful user and update calls replace the cache, and the contact and file calls change the
 * cached model's lists in place, so those edits do nothing until a user has been cached.
 */
package mvg.dragonmoney.app.data.repository.userRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.UserApi
import mvg.dragonmoney.app.data.models.http.ContactModel
import mvg.dragonmoney.app.data.models.http.ContactsError
import mvg.dragonmoney.app.data.models.http.CreateFCMRequestModel
import mvg.dragonmoney.app.data.models.http.CreateFCMResponseModel
import mvg.dragonmoney.app.data.models.http.FileResponse
import mvg.dragonmoney.app.data.models.http.LogOutRequestModel
import mvg.dragonmoney.app.data.models.http.MessageResponse
import mvg.dragonmoney.app.data.models.http.PhotoType
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.models.http.UserUpdateError

import okhttp3.MultipartBody

import timber.log.Timber

class UserRepositoryImpl(
    private val userApi: UserApi,
) : IUserRepository {
    /**
     * The single cached user, null until cachingUserData first runs. Contact and file calls change
     * this same instance instead of replacing it.
     */
    private var userModel: UserModel? = null
    /**
     * Created with no replay and no buffer, so emit suspends until every current collector has
     * received the value, and a collector that subscribes later misses it. getUserData exists to
     * re-send the cached value to such collectors.
     */
    private val _userFlow = MutableSharedFlow<UserModel>()
    private val userFlow = _userFlow.asSharedFlow()

    /**
     * Stores the user before emitting, so a collector that reads the cache while handling the
     * emission sees the new value.
     */
    override suspend fun cachingUserData(user: UserModel){
        userModel = user
        _userFlow.emit(user)
    }

    /**
     * Writes the contacts onto the cached user and re-emits that same instance. With nothing
     * cached, the contacts are dropped and nothing is emitted.
     */
    private suspend fun cachingUserContacts(userContacts: List<ContactModel>) {
        userModel?.let { user ->
            user.userContacts = userContacts
            _userFlow.emit(user)
        }
    }

    override fun getUserFlow() : Flow<UserModel> = userFlow

    /**
     * Fetches the current user, and on success also caches and emits it before returning the same
     * result to the caller.
     */
    override suspend fun requestUserData(): BaseResponse<UserModel, Unit> {
        val response = try {
            val res = userApi.getUserData()
            val body = res.body()
            val errorBody = res.errorBody()

            // A success status with a null body is thrown here on purpose, so the generic catch
            // below turns it into Error carrying the message "Response body cannot be empty".
            if (res.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else {
                // A null error body skips the when and falls through the elvis to Error(). The
                // else branch yields null for the same reason, so a 500 with a body also ends up
                // as Error().
                errorBody?.let {
                    when (res.code()) {
                        400 -> {
                            // Reads the error body as a string once. Build a fresh lenient Json
                            // config for each decode, and if the text does not decode, the
                            // exception is caught below as a plain Error.
                            val str = it.string()
                            val errorModel =
                                Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(
                                    str
                                )
                            BaseResponse.ErrorData(errorModel)
                        }

                        401, 403 -> {
                            // The app-wide invalidate runs before the Error is returned, so
                            // callers receive the result only after that step has finished.
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        else -> {
                            null
                        }
                    }
                } ?: BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates. This catch must
            // stay ahead of the Exception catch, because CancellationException is an Exception and
            // would otherwise be swallowed as Error.
            throw e
        } catch (e: Exception) {
            // Any other exception from the network call or from parsing is flattened into Error
            // with only its message, which may be null.
            BaseResponse.Error(e.message)
        }
        // Only a Success touches the cache, so any failure leaves the previously cached user and
        // flow untouched.
        if(response is BaseResponse.Success){
            cachingUserData(response.data)
        }
        return response
    }

    /**
     * Launches on a new IO scope and returns at once. The cached user is re-emitted to whoever
     * collects at that moment, and if nothing is cached no emission happens.
     */
    override fun getUserData() {
            CoroutineScope(Dispatchers.IO).launch {
                userModel?.let { _userFlow.emit(it) }
            }
    }

    /**
     * Serves the file list from the cache when it holds at least one entry, and calls the API
     * otherwise. For example, a cached list of two files returns Success of that same mutable list
     * with no request, while a null or empty list triggers a fetch.
     */
    override suspend fun getUserPhotoList(): BaseResponse<List<FileResponse>, Unit> {
        if (userModel?.userFileListResponse.isNullOrEmpty()) {
            val response =
                try {
                    val res = userApi.getUserFiles()
                    val body = res.body()
                    val errorBody = res.errorBody()
                    if (res.isSuccessful) {
                        if (body == null) {
                            val e = IllegalArgumentException("Response body cannot be empty")
                            Timber.w(e)
                            throw e
                        }
                        BaseResponse.Success(body)
                    } else {
                        errorBody?.let {
                            when (res.code()) {
                                400 -> {
                                    val str = it.string()
                                    val errorModel =
                                        Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(
                                            str
                                        )
                                    BaseResponse.ErrorData(errorModel)
                                }

                                401, 403 -> {
                                    App.instance.invalidate()
                                    BaseResponse.Error("Unauthorized")
                                }

                                404 -> {
                                    BaseResponse.Error()
                                }

                                else -> {
                                    null
                                }
                            }
                        } ?: BaseResponse.Error()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    BaseResponse.Error(e.message)
                }
            // The fetched files are copied into the cache only when both the user and its file
            // list already exist. Otherwise the result is returned but not stored, so the next
            // call fetches again, as it also does when the server returns an empty list.
            if (response is BaseResponse.Success) {
                userModel?.userFileListResponse?.apply {
                    // Clearing and refilling keeps the same list object, so anyone holding a
                    // reference from an earlier call sees the new contents.
                    clear()
                    addAll(response.data)
                }
            }
            return response
        } else {
            // Both non-null assertions hold because isNullOrEmpty was false, which means neither
            // the user nor its list is null.
            return BaseResponse.Success(userModel!!.userFileListResponse!!)
        }
    }

    /**
     * Uploads the three parts in one request. On success, each returned file replaces the cached
     * file with the same picType, or is appended if there is none.
     */
    override suspend fun addUserFiles(
        firstFileMultipart: MultipartBody.Part,
        secondFileMultipart: MultipartBody.Part,
        selfieMultipart: MultipartBody.Part
    ): BaseResponse<List<FileResponse>, Unit> {

        val response =
            try {
                val res = userApi.addUserFiles(
                    firstFileMultipart,
                    secondFileMultipart,
                    selfieMultipart
                )
                val body = res.body()
                val errorBody = res.errorBody()
                if (res.isSuccessful) {
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    BaseResponse.Success(body)
                } else {
                    errorBody?.let {
                        when (res.code()) {
                            400 -> {
                                val str = it.string()
                                val errorModel =
                                    Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(
                                        str
                                    )
                                BaseResponse.ErrorData(errorModel)
                            }

                            401, 403 -> {
                                App.instance.invalidate()
                                BaseResponse.Error("Unauthorized")
                            }

                            404 -> {
                                BaseResponse.Error()
                            }

                            else -> {
                                null
                            }
                        }
                    } ?: BaseResponse.Error()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                BaseResponse.Error(e.message)
            }

        if (response is BaseResponse.Success) {
            // Replacement removes and then appends, so the order changes. With a cache of
            // [A(type1), B(type2)] and a response of [A'(type1)], the cache becomes [B, A'].
            response.data.forEach{ responseFile ->
                userModel?.userFileListResponse?.apply {
                    // Only the first cached entry with a matching picType is removed, so if
                    // duplicates of one type were present, the rest stay.
                    firstOrNull { it.picType == responseFile.picType }?.apply { remove(this) }
                    add(responseFile)
                }
            }
        }
        return response
    }

    /**
     * Sends the raw value of the photo type. Because the success branch still requires a non-null
     * body, an empty success body is reported as Error even though the deletion may have happened.
     */
    override suspend fun removeFile(type: PhotoType): BaseResponse<Unit, Unit> {

        val photoTypeValue = type.value
        val response =
            try {
                val res = userApi.removeFile(photoTypeValue)
                val body = res.body()
                val errorBody = res.errorBody()
                if (res.isSuccessful) {
                    if (body == null) {
                        val e = IllegalArgumentException("Response body cannot be empty")
                        Timber.w(e)
                        throw e
                    }
                    BaseResponse.Success(body)
                } else {
                    errorBody?.let {
                        when (res.code()) {
                            400 -> {
                                val str = it.string()
                                val errorModel =
                                    Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(
                                        str
                                    )
                                BaseResponse.ErrorData(errorModel)
                            }

                            401, 403 -> {
                                App.instance.invalidate()
                                BaseResponse.Error("Unauthorized")
                            }

                            404 -> {
                                BaseResponse.Error()
                            }

                            else -> {
                                null
                            }
                        }
                    } ?: BaseResponse.Error()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                BaseResponse.Error(e.message)
            }

        // On success, drops only the first cached file whose picType matches. Nothing changes when
        // no user or list is cached, or when no file matches.
        if (response is BaseResponse.Success<*>) {
            userModel?.userFileListResponse?.apply {
                firstOrNull { it.picType == type }.let { file ->
                    if (file != null) {
                        userModel!!.userFileListResponse?.remove(file)
                    }
                }
            }
        }
        return response
    }

    /**
     * Reads only the cache and never calls the API. It returns null both when no user is cached
     * and when the cached user has no contacts.
     */
    override fun getUserContacts(): List<ContactModel>? {
        return userModel?.userContacts
    }


    /**
     * Unlike the other calls, a 400 here decodes into a list of ContactsError, so callers can get
     * one error for each contact.
     */
    override suspend fun updateUserContacts(newContactsList: List<ContactModel>): BaseResponse<List<ContactModel>, List<ContactsError>> {
        val response = try {
            val res = userApi.updateContacts(newContactsList)
            val body = res.body()
            val errorBody = res.errorBody()

            if (res.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else {
                errorBody?.let {
                    when (res.code()) {
                        400 -> {
                            val str = it.string()
                            val errorModel =
                                Json { ignoreUnknownKeys = true }.decodeFromString<List<ContactsError>>(
                                    str
                                )
                            BaseResponse.ErrorData(errorModel)
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            null
                        }
                    }
                } ?: BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
        // Caches the list the server returned, not the submitted newContactsList, so any
        // server-side changes to the contacts are what collectors see.
        if(response is BaseResponse.Success){
            cachingUserContacts(response.data)
        }
        return response
    }

    /**
     * Profile sections that getUserInfoFilledState reports as complete.
     */
    enum class UserInfoSections { REQUIRED_INFO, MY_CONTACTS, ADDITIONAL_INFO, PASSPORT_PHOTO }

    /**
     * True only when email, firstName and lastName are non-empty and idCard is non-null. With no
     * cached user, every safe call yields null, so the result is false.
     */
    private fun requiredInfoFilled() = !(userModel?.email.isNullOrEmpty() ||
            userModel?.idCard == null ||
            userModel?.firstName.isNullOrEmpty() ||
            userModel?.lastName.isNullOrEmpty())

    /**
     * Any non-null list counts as filled, including an empty one that was saved through
     * updateUserContacts.
     */
    private fun userContactsFilled() = userModel?.userContacts != null

    /**
     * True once at least one file is cached, whatever its picType.
     */
    private fun userPassportPhotoUploaded() = !userModel?.userFileListResponse.isNullOrEmpty()

    /**
     * Requires passport, work, address and livingAddress to all be non-null, and is false when no
     * user is cached.
     */
    private fun userAdditionalInfoFilled() = !(userModel?.passport == null ||
            userModel?.work == null ||
            userModel?.address == null ||
            userModel?.livingAddress == null)


    /**
     * Builds the list in the order required, contacts, photo, additional, which differs from the
     * enum's declaration order. It returns a read-only copy, and the list is empty when no user is
     * cached.
     */
    override fun getUserInfoFilledState() : List<UserInfoSections> {
        val result = mutableListOf<UserInfoSections>()
        if (requiredInfoFilled()) {
            result.add(UserInfoSections.REQUIRED_INFO)
        }

        if (userContactsFilled()) {
            result.add(UserInfoSections.MY_CONTACTS)
        }

        if (userPassportPhotoUploaded()) {
            result.add(UserInfoSections.PASSPORT_PHOTO)
        }

        if (userAdditionalInfoFilled()) {
            result.add(UserInfoSections.ADDITIONAL_INFO)
        }

        return result.toList()
    }

    /**
     * Passes the logout request through and maps the result the same way as the other calls. It
     * does not clear userModel, so the cached user and its lists stay in place after a successful
     * logout.
     */
    override suspend fun logOut(model: LogOutRequestModel): BaseResponse<MessageResponse, Unit> {
        val response = try {
            val res = userApi.logOut(model)
            val body = res.body()
            val errorBody = res.errorBody()
            // The explicit type fixes the if-expression to BaseResponse<MessageResponse, Unit> so
            // that the Success and Error branches share it.
            val resp: BaseResponse<MessageResponse, Unit> = if (res.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else {
                errorBody?.let {
                    when (res.code()) {
                        400 -> {
                            val str = it.string()
                            val errorModel = Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(str)
                            BaseResponse.ErrorData(errorModel)
                        }
                        401, 403 -> {
                            App.instance.invalidate()

                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            null
                        }
                    }
                } ?: BaseResponse.Error()
            }
            resp
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
        return response
    }

    /**
     * Registers the FCM model with the API, using the same response mapping as logOut. It reads
     * and changes no cached state.
     */
    override suspend fun createFcm(model: CreateFCMRequestModel): BaseResponse<CreateFCMResponseModel, Unit> {
        val response = try {
            val res = userApi.createFCM(model)
            val body = res.body()
            val errorBody = res.errorBody()
            val resp: BaseResponse<CreateFCMResponseModel, Unit> = if (res.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else {
                errorBody?.let {
                    when (res.code()) {
                        400 -> {
                            val str = it.string()
                            val errorModel = Json { ignoreUnknownKeys = true }.decodeFromString<Unit>(str)
                            BaseResponse.ErrorData(errorModel)
                        }
                        401, 403 -> {
                            App.instance.invalidate()

                            BaseResponse.Error("Unauthorized")
                        }
                        404 -> {
                            BaseResponse.Error()
                        }
                        else -> {
                            null
                        }
                    }
                } ?: BaseResponse.Error()
            }
            resp
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
        return response
    }

    /**
     * Sends the whole user model. A 400 decodes into UserUpdateError so that field-level errors
     * can reach the caller.
     */
    override suspend fun updateUser(user: UserModel): BaseResponse<UserModel, UserUpdateError> {

        val response = try {
            val res = userApi.updateUser(user)
            val body = res.body()
            val errorBody = res.errorBody()

            if (res.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else {
                errorBody?.let {
                    when (res.code()) {
                        400 -> {
                            val str = it.string()
                            val errorModel =
                                Json { ignoreUnknownKeys = true }.decodeFromString<UserUpdateError>(
                                    str
                                )
                            BaseResponse.ErrorData(errorModel)
                        }

                        401, 403 -> {
                            App.instance.invalidate()
                            BaseResponse.Error("Unauthorized")
                        }

                        404 -> {
                            BaseResponse.Error()
                        }

                        else -> {
                            null
                        }
                    }
                } ?: BaseResponse.Error()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
        // Replaces the cached instance with the server's returned user, so contacts and files held
        // only on the old cached object are replaced by whatever the response carries.
        if(response is BaseResponse.Success){
            cachingUserData(response.data)
        }
        return response
    }
}

/*
 * Declares user access: caching and observing the user, fetching and updating it, handling photo
 * files and contacts, logging out and registering a push token. getUserFlow, getUserData,
 * getUserContacts and getUserInfoFilledState are not suspend functions, so they can be called
 * outside a coroutine. getUserInfoFilledState returns UserRepositoryImpl.UserInfoSections, which
 * ties this interface to that implementation class.
 */
package mvg.dragonmoney.app.data.repository.userRepository

import kotlinx.coroutines.flow.Flow
import mvg.dragonmoney.app.data.BaseResponse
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

interface IUserRepository {
    suspend fun cachingUserData(user: UserModel)
    fun getUserFlow(): Flow<UserModel>
    suspend fun requestUserData(): BaseResponse<UserModel, Unit>
    fun getUserData()
    suspend fun getUserPhotoList(): BaseResponse<List<FileResponse>, Unit>
    /**
     * Uploads three multipart parts in one call, two file parts and a selfie part, and returns the
     * resulting file list.
     */
    suspend fun addUserFiles(
        firstFileMultipart: MultipartBody.Part,
        secondFileMultipart: MultipartBody.Part,
        selfieMultipart: MultipartBody.Part
    ): BaseResponse<List<FileResponse>, Unit>
    suspend fun removeFile(type: PhotoType): BaseResponse<Unit, Unit>
    fun getUserContacts(): List<ContactModel>?
    suspend fun updateUserContacts(newContactsList: List<ContactModel>): BaseResponse<List<ContactModel>, List<ContactsError>>
    fun getUserInfoFilledState(): List<UserRepositoryImpl.UserInfoSections>
    suspend fun logOut(model: LogOutRequestModel): BaseResponse<MessageResponse, Unit>
    suspend fun createFcm(model: CreateFCMRequestModel): BaseResponse<CreateFCMResponseModel, Unit>
    suspend fun updateUser(user: UserModel): BaseResponse<UserModel, UserUpdateError>
}

/*
 * Retrofit interface for the signed-in user's profile, document files, contacts, push token and
 * logout. updateUser and updateContacts send the whole model or list by PUT and decode the
 * server's version from the response. Files are uploaded together as one multipart POST of three
 * parts and removed one at a time. logOut posts to an api/auth/ path rather than one under
 * api/user/.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.data.models.http.ContactModel
import mvg.dragonmoney.app.data.models.http.CreateFCMRequestModel
import mvg.dragonmoney.app.data.models.http.CreateFCMResponseModel
import mvg.dragonmoney.app.data.models.http.FileResponse
import mvg.dragonmoney.app.data.models.http.LogOutRequestModel
import mvg.dragonmoney.app.data.models.http.MessageResponse
import mvg.dragonmoney.app.data.models.http.UserModel
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface UserApi {

    @GET("api/user/")
    suspend fun getUserData(): Response<UserModel>

    @PUT("api/user/")
    suspend fun updateUser(@Body model: UserModel): Response<UserModel>

    @GET("api/user/files/")
    suspend fun getUserFiles(): Response<List<FileResponse>>

    // Each part carries its PhotoType value as the form field name.
    @Multipart
    @POST("api/user/files/")
    suspend fun addUserFiles(
        @Part firstFileMultipart: MultipartBody.Part,
        @Part secondFileMultipart: MultipartBody.Part,
        @Part selfieMultipart: MultipartBody.Part
    ): Response<List<FileResponse>>

    /**
     * The path carries a file type rather than a file id.
     */
    @DELETE("api/user/files/{type}/")
    suspend fun removeFile(@Path("type") type: String): Response<Unit>

    @PUT("api/user/contacts/")
    suspend fun updateContacts(@Body model: List<ContactModel>): Response<List<ContactModel>>

    @POST("api/user/fcm-token/")
    suspend fun createFCM(@Body model: CreateFCMRequestModel): Response<CreateFCMResponseModel>

    @POST("api/auth/logout/")
    suspend fun logOut(@Body model: LogOutRequestModel): Response<MessageResponse>
}

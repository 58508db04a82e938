/*
 * Retrofit interface over api/notifications/ to list notifications, mark one or all as read, and
 * delete one or many. Every call except getNotifications returns Response<Unit>, so success shows
 * only in the status code. A single notification is addressed by a string id in the path, and
 * changeReadState sends the new state as a PATCH body.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadAllRequestDTO
import mvg.dragonmoney.app.presentation.ui.notification.model.ReadStateRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NotificationsApi {

    @GET("api/notifications/")
    suspend fun getNotifications(): Response<List<NotificationDTO>>

    @PATCH("api/notifications/{id}/")
    suspend fun changeReadState(
        @Path("id") id: String,
        @Body model: ReadStateRequestDTO
    ): Response<Unit>

    @POST("api/notifications/read-all/")
    suspend fun readAll(@Body model: ReadAllRequestDTO): Response<Unit>

    // Deletes the user's notifications up to and including lastId.
    @DELETE("api/notifications/")
    suspend fun deleteAll(@Query("last_notification_id") lastId: String): Response<Unit>

    @DELETE("api/notifications/{id}/")
    suspend fun delete(@Path("id") id: String): Response<Unit>
}

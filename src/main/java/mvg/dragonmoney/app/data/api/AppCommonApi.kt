/*
 * Retrofit interface with four GET calls: three fetch the relationship, bank and city lists, and
 * one fetches app-update info. Each suspends and returns the raw Response, so callers read the
 * status code and body themselves.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.data.models.http.BankModel
import mvg.dragonmoney.app.data.models.http.CityResponseModel
import mvg.dragonmoney.app.data.models.http.RelationshipResponseModel
import mvg.dragonmoney.app.data.models.http.UpdateAppResponse
import retrofit2.Response
import retrofit2.http.GET

interface AppCommonApi {

    @GET("api/relationships/")
    suspend fun getRelationships(): Response<List<RelationshipResponseModel>>

    @GET("api/banks/")
    suspend fun getBankList(): Response<List<BankModel>>

    @GET("api/cities/")
    suspend fun getCityList(): Response<List<CityResponseModel>>

    @GET("api/app-update/")
    suspend fun appUpdate(): Response<UpdateAppResponse>
}

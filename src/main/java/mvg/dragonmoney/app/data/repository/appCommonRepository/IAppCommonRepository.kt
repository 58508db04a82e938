/*
 * Declares access to three reference lists, relationships, cities and banks, plus an app update
 * check. Each list has a network fetch, a cached read and a bulk insert. Network results arrive as
 * response models, and the city and relationship models convert to Room entities through toEntity.
 * The insert methods take entities, and the caching reads return app-level models from the models
 * package. Every network call returns a BaseResponse with Unit as its second type argument.
 */
package mvg.dragonmoney.app.data.repository.appCommonRepository

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.entity.BankEntity
import mvg.dragonmoney.app.data.models.entity.CityEntity
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity
import mvg.dragonmoney.app.data.models.http.BankModel
import mvg.dragonmoney.app.data.models.http.CityResponseModel
import mvg.dragonmoney.app.data.models.http.RelationshipResponseModel
import mvg.dragonmoney.app.data.models.http.UpdateAppResponse
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.models.RelationshipModel

interface IAppCommonRepository {
    suspend fun getRelationshipList(): BaseResponse<List<RelationshipResponseModel>, Unit>
    suspend fun getRelationshipListFromCaching(): List<RelationshipModel>
    suspend fun getBanks(): BaseResponse<List<BankModel>, Unit>
    suspend fun getCityList(): BaseResponse<List<CityResponseModel>, Unit>
    suspend fun getCityListFromCaching(): List<CityModel>
    /**
     * Returns the app-level BankModel from mvg.dragonmoney.app.models, not the http BankModel that
     * getBanks yields; the two share a simple name.
     */
    suspend fun getBankListFromCaching(): List<mvg.dragonmoney.app.models.BankModel>
    suspend fun updateApp(): BaseResponse<UpdateAppResponse, Unit>
    suspend fun insertRelationships(relationships: List<RelationshipEntity>)
    suspend fun insertCities(cities: List<CityEntity>)
    suspend fun insertBanks(banks: List<BankEntity>)
}

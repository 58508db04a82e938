/*
 * Fetches the relationship, bank and city lists from the API and, on success, stores them through
 * the DAO so the cached readers can return them later as app models. Every network call goes
 * through handleResponse, which turns each HTTP outcome or exception into a BaseResponse. Cached
 * reads take one snapshot of each DAO Flow. The city list is also memoized in memory after its
 * first non-empty read.
 */
package mvg.dragonmoney.app.data.repository.appCommonRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.api.AppCommonApi
import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao
import mvg.dragonmoney.app.data.models.entity.BankEntity
import mvg.dragonmoney.app.data.models.entity.CityEntity
import mvg.dragonmoney.app.data.models.entity.RelationshipEntity
import mvg.dragonmoney.app.data.models.http.BankModel
import mvg.dragonmoney.app.data.models.http.CityResponseModel
import mvg.dragonmoney.app.data.models.http.RelationshipResponseModel
import mvg.dragonmoney.app.data.models.http.UpdateAppResponse
import mvg.dragonmoney.app.models.CityModel
import mvg.dragonmoney.app.models.RelationshipModel
import retrofit2.Response
import timber.log.Timber

class AppCommonRepositoryImpl(
    private val api: AppCommonApi,
    private val dao: AppCommonDao,
) : IAppCommonRepository {

    /**
     * Set only by fetchCityListFromCaching and never cleared, so later insertCities calls do not
     * change what that reader returns once it holds a non-empty list.
     */
    private var cities: List<CityModel>? = null

    override suspend fun getRelationshipList(): BaseResponse<List<RelationshipResponseModel>, Unit> {
        val result = handleResponse { api.getRelationships() }
        return when (result) {
            is BaseResponse.Success -> {
                // The insert runs outside handleResponse, so a DAO failure here propagates to the
                // caller instead of becoming BaseResponse.Error; error results skip the cache
                // write and leave stored rows untouched.
                insertRelationships(result.data.map {
                    it.toEntity()
                })
                result
            }
            else -> result
        }
    }

    override suspend fun getRelationshipListFromCaching(): List<RelationshipModel> {
        // first() suspends until the Flow emits once and then cancels it, giving a one-time
        // snapshot rather than live updates.
        return dao.getRelationships().first()
            .map { it.toModel() }
    }

    override suspend fun getBanks(): BaseResponse<List<BankModel>, Unit> {
        val result = handleResponse { api.getBankList() }
        return when (result) {
            is BaseResponse.Success -> {
                insertBanks(result.data.map {
                    it.toEntity()
                })
                result
            }
            else -> result
        }
    }

    override suspend fun getCityList(): BaseResponse<List<CityResponseModel>, Unit> {
        val result = handleResponse { api.getCityList() }
        return when (result) {
            is BaseResponse.Success -> {
                insertCities(result.data.map { it.toEntity() })
                result
            }
            else -> result
        }
    }

    override suspend fun getCityListFromCaching(): List<CityModel> {
        return fetchCityListFromCaching()
    }

    private suspend fun fetchCityListFromCaching(): List<CityModel> {
        // An empty memo is ignored, so while the table stays empty every call queries the DAO
        // again.
        cities?.takeIf { it.isNotEmpty() }?.let { return it }
        return dao.getCities().first()
            .map { it.toModel() }
            .also { cities = it }
    }

    override suspend fun getBankListFromCaching(): List<mvg.dragonmoney.app.models.BankModel> {
        return dao.getBanks().first().map { it.toModel() }
    }

    override suspend fun updateApp(): BaseResponse<UpdateAppResponse, Unit> {
        return handleResponse { api.appUpdate() }
    }

    override suspend fun insertRelationships(relationships: List<RelationshipEntity>) {
        dao.insertRelationships(relationships)
    }

    override suspend fun insertCities(cities: List<CityEntity>) {
        dao.insertCities(cities)
    }

    override suspend fun insertBanks(banks: List<BankEntity>) {
        dao.insertBanks(banks)
    }

    // Makes the request and maps its response to BaseResponse; 401/403 also invalidate the app instance.
    private suspend fun <T> handleResponse(request: suspend () -> Response<T>): BaseResponse<T, Unit> {
        return try {
            val response = request()
            val body = response.body()
            val errorBody = response.errorBody()
            // A 2xx response with no body throws here, and the generic catch below turns it into
            // Error carrying "Response body cannot be empty".
            if (response.isSuccessful) {
                if (body == null) {
                    val e = IllegalArgumentException("Response body cannot be empty")
                    Timber.w(e)
                    throw e
                }
                BaseResponse.Success(body)
            } else if (errorBody == null) {
                BaseResponse.Error()
            } else {
                when (response.code()) {
                    400 -> {
                        val json = Json { ignoreUnknownKeys = true }
                        // With ignoreUnknownKeys, extra fields in the error JSON are skipped; a
                        // body that cannot be decoded throws, and the catch maps it to Error with
                        // the parse message.
                        BaseResponse.ErrorData(json.decodeFromString(Unit.serializer(), errorBody.string()))
                    }
                    401, 403 -> {
                        // The app instance is invalidated before the Unauthorized error is
                        // returned, so callers see that state already applied.
                        App.instance.invalidate()
                        BaseResponse.Error("Unauthorized")
                    }
                    else -> BaseResponse.Error()
                }
            }
        } catch (e: CancellationException) {
            // CancellationException is rethrown before the generic Exception catch, so coroutine
            // cancellation still propagates instead of becoming an Error result.
            throw e
        } catch (e: Exception) {
            BaseResponse.Error(e.message)
        }
    }
}

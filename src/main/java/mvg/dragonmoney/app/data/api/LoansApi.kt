/*
 * Retrofit interface for loans: list and create them, price a loan, and read or advance processing
 * stages. api/loans/ and api/loans/stages/ each serve both GET and POST. getLoanPercent sends the
 * amount and the days as integer query parameters. updateStage returns Response<Unit>, so only its
 * status code carries the result.
 */
package mvg.dragonmoney.app.data.api

import mvg.dragonmoney.app.data.models.http.CreateLoanModel
import mvg.dragonmoney.app.data.models.http.CreateLoanResponseModel
import mvg.dragonmoney.app.data.models.http.LoanPercentResponse
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.data.models.http.ProcessingStagesResponse
import mvg.dragonmoney.app.data.models.http.UpdateStage
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoansApi {

    @GET("api/loans/")
    suspend fun getLoans(): Response<List<LoansResponseModel>>

    @POST("api/loans/")
    suspend fun createLoans(@Body model: CreateLoanModel): Response<CreateLoanResponseModel>

    @GET("api/loans/percent/")
    suspend fun getLoanPercent(
        @Query("amount") amount: Int,
        @Query("days") days: Int
    ): Response<LoanPercentResponse>

    @GET("api/loans/stages/")
    suspend fun getProcessStages(): Response<List<ProcessingStagesResponse>>

    @POST("api/loans/stages/")
    suspend fun updateStage(@Body model: UpdateStage): Response<Unit>
}

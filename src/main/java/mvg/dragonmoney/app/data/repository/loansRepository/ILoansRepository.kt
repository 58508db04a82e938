/*
 * Declares the loan calls: listing loans, creating one, getting a percent for an amount and a day
 * count, and reading or updating processing stages.
 */
package mvg.dragonmoney.app.data.repository.loansRepository

import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.CreateLoanError
import mvg.dragonmoney.app.data.models.http.CreateLoanModel
import mvg.dragonmoney.app.data.models.http.CreateLoanResponseModel
import mvg.dragonmoney.app.data.models.http.LoanPercentRequest
import mvg.dragonmoney.app.data.models.http.LoanPercentResponse
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.data.models.http.ProcessingStagesResponse
import mvg.dragonmoney.app.data.models.http.UpdateStage

interface ILoansRepository {
    suspend fun getLoans(): BaseResponse<List<LoansResponseModel>, Unit>
    /**
     * createLoans is the only method here with a typed error body, CreateLoanError; the others use
     * Unit.
     */
    suspend fun createLoans(model: CreateLoanModel): BaseResponse<CreateLoanResponseModel, CreateLoanError>
    /**
     * LoanPercentRequest carries the amount and the days, both as Int.
     */
    suspend fun getLoanPercent(model: LoanPercentRequest): BaseResponse<LoanPercentResponse, Unit>
    suspend fun getProcessStages(): BaseResponse<List<ProcessingStagesResponse>, Unit>
    suspend fun updateStage(model: UpdateStage): BaseResponse<Unit, Unit>
}

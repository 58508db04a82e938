package mvg.dragonmoney.app.data.models.http

// Sent as the query parameters of the percent request.
data class LoanPercentRequest(
    val amount: Int,
    val days: Int
)

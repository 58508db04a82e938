package mvg.dragonmoney.app.data

/**
 * Result of a server call: Success with the body, ErrorData with the decoded 400 body, or Error
 * with an optional message for every other outcome.
 */
sealed class BaseResponse<out T, out E> {
    data class Success<out T>(val data: T) : BaseResponse<T, Nothing>()
    data class ErrorData<out E>(val errorFields: E?) : BaseResponse<Nothing, E>()
    data class Error(val msg: String? = null) : BaseResponse<Nothing, Nothing>()
}

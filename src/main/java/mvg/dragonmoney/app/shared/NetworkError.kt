/*
 * Classifies Throwables from network calls: a socket timeout counts as a server error, any
 * IOException as a network error, and an HTTP 401 or 403 as an auth failure. Because
 * SocketTimeoutException is an IOException, a timeout matches both of the first two checks.
 */
package mvg.dragonmoney.app.shared

import java.io.IOException
import java.net.SocketTimeoutException
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.presentation.ui.auth.AuthActivity
import retrofit2.HttpException

class NetworkError {

    companion object {
        private val context = App.applicationContext()

        fun isServerError(error: Throwable): Boolean = error is SocketTimeoutException

        fun isNetworkError(error: Throwable): Boolean = error is IOException

        fun isAuthFailure(error: Throwable): Boolean {
            if (error is HttpException) {
                if (error.code() == 401 || error.code() == 403) {
                    // Reporting an auth failure also has the side effect of calling
                    // AuthActivity.start with the application context.
                    AuthActivity.start(context)
                    return true
                }
                return false
            }
            return false
        }
    }

    /**
     * Equality depends only on the runtime class, so all NetworkError instances compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}

/*
 * Plain, non-serializable counterpart of ReadAllDTO; the id defaults to null.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

data class ReadAllModel(
    val lastNotificationId : String? = null
)

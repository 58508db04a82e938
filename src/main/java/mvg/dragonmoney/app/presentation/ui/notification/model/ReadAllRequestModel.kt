/*
 * Holds the id of the last notification a read-all request covers.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

data class ReadAllRequestModel(
    val lastNotificationId: String
)

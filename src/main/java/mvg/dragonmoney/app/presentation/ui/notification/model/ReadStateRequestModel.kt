/*
 * The read state to set on one notification.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

data class ReadStateRequestModel(
    val markAsRead: Boolean
)

/*
 * Parcelable notification with NotificationDTO's fields except owner, so instances can travel in
 * Android bundles.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationModel(
    val id : Int,
    val markAsRead : Boolean,
    val title: String,
    val description: String,
    val created: String,
) : Parcelable

/*
 * Parcelable copy of the nullable read flag, so it can be passed in Android bundles.
 */
package mvg.dragonmoney.app.presentation.ui.notification.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadStateModel(
    var markAsRead: Boolean?
) : Parcelable

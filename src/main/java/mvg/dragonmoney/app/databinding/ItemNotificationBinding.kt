/*
 * Binds one notification row: a plain View marking it unread, plus title, description and created
 * labels, inflated from item_notification.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemNotificationBinding(root: View) : PlainBinding(root) {
    /**
     * Typed as View, so only generic properties such as visibility or background apply to it
     * without a cast.
     */
    val unreadMarkView: View = root.findViewById(R.id.unreadMarkView)
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val descriptionTextView: TextView = root.findViewById(R.id.descriptionTextView)
    val createdTextView: TextView = root.findViewById(R.id.createdTextView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemNotificationBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_notification, parent, attachToParent)
    }
}

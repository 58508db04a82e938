/*
 * Binds the notification list screen: a toolbar and the RecyclerView of notification items.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

class FragmentNotificationCenterBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val notificationItems: RecyclerView = root.findViewById(R.id.notificationItems)
}

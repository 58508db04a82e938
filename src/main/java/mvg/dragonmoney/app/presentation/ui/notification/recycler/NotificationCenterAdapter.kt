/*
 * Shows notifications as rows with the title, description, formatted date and an unread mark, and
 * hands the tapped notification to callback. ListAdapter matches items by id and redraws a row
 * when any field of its model differs, so a new model with a changed markAsRead redraws that row.
 */
package mvg.dragonmoney.app.presentation.ui.notification.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.databinding.ItemNotificationBinding
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel
import mvg.dragonmoney.app.shared.formatDate
import mvg.dragonmoney.app.shared.setSingleOnClickListener

class NotificationCenterAdapter(
    val callback: (NotificationModel) -> Unit
) : ListAdapter<NotificationModel, NotificationCenterAdapter.NotificationViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val binding = ItemNotificationBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return NotificationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class NotificationViewHolder(
        val binding: ItemNotificationBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(model: NotificationModel) {
            binding.titleTextView.text = model.title
            binding.descriptionTextView.text = model.description
            binding.createdTextView.text = formatDate(model.created)
            // The mark is visible only while markAsRead is false. The row updates only when a new
            // list carries a changed model for it.
            binding.unreadMarkView.isVisible = !model.markAsRead
            // The click handler is set again on each bind, so a recycled row passes the model it
            // currently shows.
            binding.root.setSingleOnClickListener { callback(model) }
        }
    }

    companion object {
        /**
         * A single instance serves every adapter, since the callback holds no state.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NotificationModel>() {
            override fun areItemsTheSame(oldItem: NotificationModel, newItem: NotificationModel) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: NotificationModel, newItem: NotificationModel) =
                oldItem == newItem
        }
    }
}

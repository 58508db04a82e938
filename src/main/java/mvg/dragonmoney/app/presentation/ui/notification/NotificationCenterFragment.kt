/*
 * Shows the notification list. The view model publishes notifications, the adapter displays them,
 * and tapping a row opens NotificationDetailsFragment on the back stack. The toolbar menu sends
 * bulk delete or mark-read requests, and swipes delete a single item or toggle its read state. The
 * list is reloaded on view creation, on a "requestKey" fragment result, and on a local "push"
 * broadcast, which is received only between onResume and onPause. When the view is destroyed, the
 * fragment posts an "update_bell_counter" result so a listener can refresh its counter.
 */
package mvg.dragonmoney.app.presentation.ui.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentNotificationCenterBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.notification.recycler.NotificationCenterAdapter
import mvg.dragonmoney.app.presentation.ui.notification.recycler.SwipeCallBack
import mvg.dragonmoney.app.presentation.viewModels.NotificationCenterViewModel
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationCenterFragment :
    BaseFragment<FragmentNotificationCenterBinding>(R.layout.fragment_notification_center) {
    /**
     * Created on first use. The click callback passes its argument to
     * NotificationDetailsFragment.getInstance and keeps the current screen on the back stack.
     */
    private val adapter by lazy {
        NotificationCenterAdapter(
            callback = {
                openFragment(NotificationDetailsFragment.getInstance(it), addToBackStack = true)
            }
        )
    }

    private val viewModel by viewModel<NotificationCenterViewModel>()


    /**
     * Held in a field so the same instance registered in onResume is the one unregistered in
     * onPause. Any action other than "push" is ignored.
     */
    private val localBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "push" -> {
                    viewModel.getNotification()
                }
            }
        }
    }

    /**
     * Writes the phrase stored under "notification" into the toolbar title whenever the phrase map
     * changes.
     */
    override val phrasesObserver = Observer<HashMap<String, String>>
    {
        it.setPhraseOnText("notification", binding.toolbarLayout.titleAndButtonTextView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
        // Every result set under "requestKey" on this fragment's manager triggers a fresh load of
        // the notification list.
        setFragmentResultListener("requestKey") { _, _ ->
            viewModel.getNotification()
        }
    }

    private fun initViewModel() {
        viewModel.apply {
            setupObservers(this)
            getNotification()
            getCenterNotificationPhrases()
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            // notificationsLiveData is the only source of submitList in this fragment, so the
            // displayed list changes only when this LiveData emits.
            notificationsLiveData.observe(viewLifecycleOwner)
            { adapter.submitList(it) }
            // Any value posted here closes the screen, and the closed view then triggers the
            // bell-counter update in onDestroyView.
            deleteAllNotifyLiveData.observe(viewLifecycleOwner) { closeFragment() }
        }
    }

    private fun initView() {
        setupToolbar(binding.toolbarLayout,
            menuRes = R.menu.notification_menu,
            itemClickListener = {
                when (it.itemId) {
                    // Both bulk actions send the id of the last item in currentList as a string.
                    // On an empty list lastOrNull returns null and no request is made.
                    R.id.delete_all -> adapter.currentList.lastOrNull()?.let { last ->
                        viewModel.deleteAllNotifications(last.id.toString())
                    }
                    R.id.mark_all_unread -> adapter.currentList.lastOrNull()?.let { last ->
                        viewModel.markReadAllNotifications(last.id.toString())
                    }
                }
            })

        binding.notificationItems.adapter = adapter

        // Swiping left deletes the notification, any other direction toggles its read state
        val swipeHelper = object : SwipeCallBack(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (direction == ItemTouchHelper.LEFT) {
                    // The adapter is not changed here. The swiped row disappears only when the
                    // view model publishes a new list.
                    viewModel.deleteNotification(adapter.currentList[viewHolder.absoluteAdapterPosition].id.toString())
                } else {
                    // The read state is inverted. For example, markAsRead true sends status false,
                    // so a read item becomes unread and vice versa.
                    val readState = adapter.currentList[viewHolder.absoluteAdapterPosition].markAsRead
                    val id = adapter.currentList[viewHolder.absoluteAdapterPosition].id
                    viewModel.readNotification(
                        id = id, status = !readState,
                    )
                }
            }
        }
        ItemTouchHelper(swipeHelper).attachToRecyclerView(binding.notificationItems)
    }

    override fun onResume() {
        super.onResume()
        // Registering on resume and unregistering on pause means pushes refresh the list only
        // while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(localBroadcastReceiver, IntentFilter("push"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(localBroadcastReceiver)
    }

    private fun requestBellCounterUpdate() {
        // The fragment result listener registered for "update_bell_counter" receives this bundle.
        setFragmentResult(
            "update_bell_counter", bundleOf(
                "update_bell_counter" to "Unit"
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sent every time the view is torn down, including when the screen closes after
        // delete-all.
        requestBellCounterUpdate()
    }

    companion object {
        fun getInstance(): NotificationCenterFragment {
            return NotificationCenterFragment()
        }
    }
}

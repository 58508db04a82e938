/*
 * Walks the notification center from a signed-in start through every action on its list, checking
 * both what the adapter shows and what the server stores. Rows are read through the adapter's
 * current list. Swipes are triggered by calling the ItemTouchHelper callback directly, and toolbar
 * items are fired through the menu once they exist. The notifications helper queries the server
 * with the value in the token field, so it works only after the test has set that field. A
 * separate check covers date formatting of created times.
 */
package mvg.dragonmoney.app.presentation.ui.notification

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.ui.main.fragments.MainFragment
import mvg.dragonmoney.app.presentation.ui.notification.recycler.NotificationCenterAdapter
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.formatDate
import mvg.dragonmoney.app.testing.AppTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job D7: the notification center, from the app's start signed in, against the replacement backend. */
class NotificationCenterJobTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var token: String


    /**
     * The cast holds only while the list is backed by NotificationCenterAdapter.
     */
    private fun NotificationCenterFragment.adapter() = binding.notificationItems.adapter as NotificationCenterAdapter

    /**
     * The read flags in list order, e.g. [true, false, false] after the first row is opened.
     */
    private fun NotificationCenterFragment.read() = adapter().currentList.map { it.markAsRead }

    /** Ends a swipe of the row at [position] as ItemTouchHelper does when the finger leaves it. */
    private fun NotificationCenterFragment.swipe(position: Int, direction: Int) {
        val recycler = binding.notificationItems
        // The helper is taken as the list's first item decoration; its private mCallback field is
        // read reflectively so onSwiped can be called without a touch gesture.
        val helper = recycler.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        var holder: RecyclerView.ViewHolder? = null
        // Waits until the row is laid out, since onSwiped needs its view holder.
        waitUntil(what = "row $position") { recycler.findViewHolderForAdapterPosition(position).also { holder = it } != null }
        callback.onSwiped(holder!!, direction)
    }

    private fun menu(toolbar: Toolbar, itemId: Int) {
        // The toolbar menu may be inflated later, so the item is waited for before it is fired.
        waitUntil(what = "menu item") { toolbar.menu.findItem(itemId) != null }
        toolbar.menu.performIdentifierAction(itemId, 0)
    }

    @Test
    fun `D7 list, details mark read, swipes toggle and delete, read all, delete all`() {
        val account = "notices-${System.nanoTime()}@example.com"
        token = server.createAccount(account, "Secret123")
        // Three notices are created on the server before the app starts, and the list is expected
        // to show them in this order.
        listOf("First", "Second", "Third").forEach { server.notify(account, it, "$it text") }
        runBlocking { DataStoreUtils.setUserState(UserState.Logged(token)) }
        main = nextActivity(launch(), MainActivity::class.java)
        val home = screen<MainFragment>(main)
        menu(home.binding.toolbarLayout.toolbarView, R.id.notification_center)

        val center = screen<NotificationCenterFragment>(main)
        waitUntil(what = "three unread") { center.read() == listOf(false, false, false) }
        center.binding.notificationItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = screen<NotificationDetailsFragment>(main)
        assertEquals("First", details.binding.titleTextView.text.toString())
        assertEquals("First text", details.binding.descriptionTextView.text.toString())
        // The server must record the read before the list's flags are checked.
        waitUntil(what = "the first read on the server") { notifications().contains("\"mark_as_read\":true") }
        // the hidden list reloads on the details' result, so Back is pressed once the app has the answer
        waitUntil(what = "the first read") { center.read() == listOf(true, false, false) }
        details.closeFragment()
        waitUntil(what = "the list again") { screen<Fragment>(main) === center }

        // A right swipe on row 1 marks it read; the left swipe on row 0 that follows deletes it,
        // leaving Second and Third.
        center.swipe(1, ItemTouchHelper.RIGHT)
        waitUntil(what = "the second read") { center.read() == listOf(true, true, false) }
        center.swipe(0, ItemTouchHelper.LEFT)
        waitUntil(what = "the first deleted") { center.adapter().currentList.map { it.title } == listOf("Second", "Third") }
        // The toolbar item mark_all_unread; afterwards both remaining rows must report read.
        menu(center.binding.toolbarLayout.toolbarView, R.id.mark_all_unread)
        waitUntil(what = "all read") { center.read() == listOf(true, true) }
        menu(center.binding.toolbarLayout.toolbarView, R.id.delete_all)
        waitUntil(what = "back home") { screen<Fragment>(main) === home }
        // The server's list for this account must now be an empty JSON array.
        assertEquals("[]", notifications())
    }

    /** A created time with six fraction digits (microseconds) shows its own minutes. */
    @Test
    fun createdTimeWithMicrosecondsKeepsItsMinutes() {
        // Seconds and the six-digit fraction are dropped, and the minutes stay 04.
        assertEquals("2024-01-02 03:04", formatDate("2024-01-02T03:04:05.999999Z"))
    }

    private fun notifications(): String {
        // The token is sent as the raw Authorization header value, with no scheme prefix.
        val request = Request.Builder().url(server.baseUrl + "api/notifications/").header("Authorization", token).build()
        return OkHttpClient().newCall(request).execute().use { it.body.string() }
    }
}

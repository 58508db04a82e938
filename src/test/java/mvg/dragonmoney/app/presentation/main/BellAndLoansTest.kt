/*
 * Drives MainActivity against the test backend for the notification bell and the my-loans list.
 * The bell's count is read by reflection from MainFragment's private badgeDrawable field. Every
 * check polls with waitUntil, because counts, rows and notifications arrive asynchronously after
 * the UI action or message.
 */
package mvg.dragonmoney.app.presentation.main

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.badge.BadgeDrawable
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant
import java.time.temporal.ChronoUnit
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.loans.MyLoansFragment
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.shared.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class BellAndLoansTest : MainScreenTest() {

    /**
     * Returns null while the badge does not exist yet, so waitUntil keeps polling instead of
     * failing.
     */
    private fun badgeCount(main: MainActivity): Int? {
        val field = home(main)!!.javaClass.getDeclaredField("badgeDrawable").apply { isAccessible = true }
        return (field.get(home(main)) as BadgeDrawable?)?.number
    }

    /** B6: the bell shows the number of unread notifications. */
    @Test
    fun bellShowsUnreadCount() {
        // The nanoTime suffix makes the address unique, so notifications from other runs cannot
        // change the count.
        val email = "bell-${System.nanoTime()}@example.com"
        // Setting token first lets startSignedIn reuse this account through existingToken instead
        // of creating another.
        token = server.createAccount(email, "Secret123")
        server.notify(email, "One", "first")
        server.notify(email, "Two", "second")
        // startSignedIn makes the account itself, so this test signs in with the one prepared above
        val main = startSignedIn(email, token)
        assertEquals(true, home(main)!!.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarView)
            .menu.findItem(R.id.notification_center).isVisible)
        // Two notifications were sent and none read, so the badge must reach 2.
        waitUntil(what = "the badge") { badgeCount(main) == 2 }
    }

    /** B10: a push message becomes a system notification and the badge is counted again. */
    @Test
    fun pushMessageShowsNotificationAndRefreshesBadge() {
        val main = startSignedIn()
        // Waiting for the first 0 ensures that the later 1 comes from the recount after the push.
        waitUntil(what = "the first count") { badgeCount(main) == 0 }
        // The notification is stored on the server before the push, so the recount finds it.
        server.notify(account, "Hello", "news")
        // The gcm.notification keys are how FCM carries title and body, and they become the system
        // notification's title and text.
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "Hello")
            putString("gcm.notification.body", "news")
        })
        // setupService creates the service through Robolectric, and calling onMessageReceived
        // directly stands in for delivery.
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(message)
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if no notification or more than one was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Hello", shadowOf(posted).contentTitle)
        assertEquals("news", shadowOf(posted).contentText)
        waitUntil(what = "the new count") { badgeCount(main) == 1 }
    }

    /** B4: my loans lists the account's loans with amount, date and status. */
    @Test
    fun myLoansListsLoans() {
        val main = startSignedIn()
        server.completeProfile(account)
        // Truncation to seconds keeps the ISO term_date free of a fractional part.
        val termDate = Instant.now().plus(10, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
        // The loan is created directly on the server, so only the list display is under test.
        api("POST", "api/loans/", """{"amount":"20000","term_date":"$termDate","files":[],"device_id":null}""")
        main.view<View>(R.id.myLoansButtonLayout).findViewById<View>(R.id.cardLayout).performClick()
        waitUntil(what = "the loan row") {
            (top(main) as? MyLoansFragment)?.view?.findViewById<RecyclerView>(R.id.loansList)?.findViewHolderForAdapterPosition(0) != null
        }
        val row = main.view<RecyclerView>(R.id.loansList).findViewHolderForAdapterPosition(0)!!.itemView
        // The row prints the amount as a decimal ("20000.0"), without the grouping the home page
        // uses.
        assertEquals("20000.0", row.findViewById<TextView>(R.id.amountTextView).text.toString())
        assertEquals("New", row.findViewById<TextView>(R.id.statusTextView).text.toString())
        // The empty-state title stays hidden once a row exists.
        assertEquals(View.GONE, main.view<View>(R.id.emptyStateTitle).visibility)
    }
}

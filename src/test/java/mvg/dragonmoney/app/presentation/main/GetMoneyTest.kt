package mvg.dragonmoney.app.presentation.main

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.review.ReviewManagerFactory
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.auth.phone.PhoneFragment
import mvg.dragonmoney.app.presentation.ui.auth.phone.PhoneVerifyFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.create_loan_dialog.LoanNotifyDialog
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.MyEmailFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.additional.BaseAdditionalInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myContacts.MyContactsFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto.MyPhotoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** B3 (and B9): get money, routed by the account's state, to the loan request and its result. */
class GetMoneyTest : MainScreenTest() {

    /** Presses submit once the screen shows the user's data (its [filled] view has content). */
    private fun MainActivity.submitOn(screen: Class<*>, filled: (View) -> Boolean = { true }) {
        waitUntil(what = screen.simpleName) {
            screen.isInstance(top(this)) && view<Button>(R.id.submitButton).isEnabled && filled(top(this)!!.requireView())
        }
        view<Button>(R.id.submitButton).performClick()
    }

    private fun text(layout: Int) = { view: View -> view.findViewById<View>(layout).findViewById<EditText>(R.id.input).text.isNotEmpty() }

    /** A complete profile with both contact cards of MyContacts filled. */
    private fun completeProfile() {
        server.completeProfile(account)
        api("PUT", "api/user/contacts/", """[{"full_name":"Mia Lee","relationship_guid":"relationship-mother","phone":"+15550000001"},""" +
            """{"full_name":"Tom Lee","relationship_guid":"relationship-father","phone":"+15550000002"}]""")
    }

    /** Walks MyInfo, MyContacts, MyPhoto and AdditionalInfo of a complete profile and answers the result dialog. */
    private fun MainActivity.walkToResult(): LoanNotifyDialog {
        view<Button>(R.id.getMoneyButton).performClick()
        submitOn(MyInfoFragment::class.java, text(R.id.firstNameInputLayout))
        submitOn(MyContactsFragment::class.java, text(R.id.secondContactLayout))
        submitOn(MyPhotoFragment::class.java)
        submitOn(BaseAdditionalInfoFragment::class.java) {
            text(R.id.birthDayInputLayout)(it) || it.findViewById<RecyclerView>(R.id.additionalRecyclerView).adapter?.itemCount == 3
        }
        var dialog: LoanNotifyDialog? = null
        waitUntil(what = "the loan result") {
            dialog = supportFragmentManager.fragments.filterIsInstance<LoanNotifyDialog>().firstOrNull()
            dialog?.view?.findViewById<TextView>(R.id.dialogTitle)?.text?.isNotEmpty() == true
        }
        return dialog!!
    }

    /** An e-mail account must confirm a phone first: phone, SMS code, then my info; a phone account its e-mail. */
    @Test
    fun routesByAccountStateThroughPhoneVerification() {
        val main = startSignedIn()
        main.view<Button>(R.id.getMoneyButton).performClick()
        waitUntil(what = "the phone screen") { top(main) is PhoneFragment }
        main.view<View>(R.id.enterPhoneLayout).findViewById<EditText>(R.id.input).setText("+12025550143")
        main.view<Button>(R.id.submitButton).performClick()
        waitUntil(what = "the code screen") { top(main) is PhoneVerifyFragment }
        main.view<View>(R.id.codeInputLayout).findViewById<EditText>(R.id.input).setText(server.lastCode("+12025550143"))
        main.submitOn(PhoneVerifyFragment::class.java)
        val myInfo = screen<MyInfoFragment>(main).binding
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        assertFalse(home(main)!!.isVisible)
        // my info knows the verified phone (its field is hidden here), so Next goes on with the names typed
        waitUntil(what = "the verified phone") { !myInfo.phoneInputLayout.input.text.isNullOrEmpty() }
        myInfo.lastNameInputLayout.input.setText("Lee")
        myInfo.firstNameInputLayout.input.setText("Ann")
        myInfo.submitButton.performClick()
        waitUntil(what = "my contacts") { top(main) is MyContactsFragment }
        assertTrue(api("GET", "api/user/").contains("\"first_name\":\"Ann\""))
        waitUntil(what = "the stages") {
            server.stages(account).sorted() == listOf("get_loan_button", "loan_screen_next_button", "my_phone_approved", "my_phone_submitted")
        }
    }

    @Test
    fun phoneAccountIsSentToItsEmail() {
        val main = startSignedIn("+12025550177")
        main.view<Button>(R.id.getMoneyButton).performClick()
        waitUntil(what = "the e-mail screen") { top(main) is MyEmailFragment }
    }

    /** A complete profile goes straight to the request; an amount within the level is approved; home again; review offered. */
    @Test
    fun completeProfileGetsApprovedLoanThenReview() {
        val main = startSignedIn()
        completeProfile()
        val dialog = main.walkToResult()
        assertEquals("Your loan request is approved", dialog.requireView().findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.description).text.startsWith("30000.0 until"))
        dialog.requireView().findViewById<Button>(R.id.okButton).performClick()
        waitUntil(what = "home again") { top(main) === home(main) && main.supportFragmentManager.backStackEntryCount == 0 }
        // each step records its stage (the requests run side by side, so their order may differ)
        val stages = setOf("get_loan_button", "loan_screen_next_button", "my_photos_next_button", "photo_uploaded",
            "personal_information_next_button", "lead_created")
        waitUntil(what = "the stages") { server.stages(account).sorted() == stages.sorted() }
        // B9: the next start of the home page offers the in-app review
        val reviews = ReviewManagerFactory.launchCount
        nextActivity(launch(), MainActivity::class.java)
        waitUntil(what = "the review flow") { ReviewManagerFactory.launchCount == reviews + 1 }
    }

    /** An amount above the customer level's limit (50 000) is rejected. */
    @Test
    fun loanAboveLevelLimitIsRejected() {
        val main = startSignedIn()
        completeProfile()
        main.view<SeekBar>(R.id.amountSeekBar).progress = 95
        val dialog = main.walkToResult()
        assertEquals("Your loan request is rejected", dialog.requireView().findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertTrue("lead_created" !in server.stages(account))
    }
}

/*
 * Drives the user-profile hub and its four sections end to end under Robolectric, against the stub
 * server shared by the whole JVM. Each test calls start() first, because start() creates a fresh
 * account and sets the token that call() and user() send; an optional seed step writes data
 * through raw HTTP before the app is launched. The test then clicks through real views, using
 * waitUntil, screen and dialog to wait out asynchronous loads and looper work. It asserts on the
 * widgets and on the JSON the server returns from api/user/, which serves as the record of what
 * was actually saved.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.ItemAddressBinding
import mvg.dragonmoney.app.databinding.ItemWorkBinding
import mvg.dragonmoney.app.databinding.LayoutContactFromMyContactsFragmentBinding
import mvg.dragonmoney.app.databinding.LayoutInputBinding
import mvg.dragonmoney.app.databinding.LayoutPhotoBinding
import mvg.dragonmoney.app.databinding.LayoutUserProfileButtonBinding
import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifySignUpFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.BanksPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.ContactsWarningDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.GenderPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.RelationshipPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.CitiesPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.ui.main.fragments.MainFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.additional.BaseAdditionalInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myContacts.ContactsBookFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myContacts.MyContactsFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto.MyPhotoFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

/** Jobs C1-C5: the profile sections, from the app's start signed in, against the replacement backend. */
class ProfileJobsTest : AppTest() {

    /** The phone book the contacts provider answers with. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Uri, selection, args and sort are all ignored, so every query returns the same two rows.
         * projection!! means a query without a projection throws. Each row carries three values,
         * so the caller's projection must have exactly three columns, because MatrixCursor.addRow
         * throws on any other count.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection!!).apply {
                addRow(arrayOf<Any>(1, "Anna Book", "+15550001111"))
                addRow(arrayOf<Any>(2, "Ivan Book", "+15550002222"))
            }
        /**
         * The provider is read-only: insert yields no Uri, and delete and update report zero rows
         * changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Both fields are set only by start(); calling call() or user() before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var account: String
    private lateinit var token: String

    /** Signs a new e-mail account in (stored state, as after a sign-in) and starts the app to MainActivity. */
    private fun start(seed: () -> Unit = {}): MainActivity {
        // The nanoTime suffix gives every test its own e-mail, so the server, which lives for the
        // whole JVM, never gets an account twice.
        account = "profile-${System.nanoTime()}@example.com"
        token = server.createAccount(account, "Secret123")
        // The seed runs once the token exists, so call() works, but before the app starts, so the
        // app's first fetch already sees the seeded data.
        seed()
        // The signed-in state is stored before launch(), so AuthActivity goes on to MainActivity,
        // which nextActivity then builds.
        runBlocking { DataStoreUtils.setUserState(UserState.Logged(token)) }
        return nextActivity(launch(), MainActivity::class.java)
    }

    private fun call(method: String, path: String, json: String): String {
        // The token is sent as the bare Authorization value with no scheme, and every body is sent
        // as application/json.
        val request = Request.Builder().url(server.baseUrl + path).header("Authorization", token)
            .method(method, json.toRequestBody("application/json".toMediaType())).build()
        // The call runs synchronously on the test thread and returns the body text whatever the
        // status code, so a server error only shows up in the string.
        return OkHttpClient().newCall(request).execute().use { it.body.string() }
    }

    /**
     * The asserts match raw substrings such as "\"last_name\":\"Stone\"", so they depend on the
     * server writing JSON with no spaces after colons.
     */
    private fun user() = Request.Builder().url(server.baseUrl + "api/user/").header("Authorization", token).build()
        .let { OkHttpClient().newCall(it).execute().use { response -> response.body.string() } }

    /**
     * The hub is reached only through the my-info card on MainFragment; screen() then waits until
     * UserProfileFragment is on top with its view.
     */
    private fun MainActivity.profile(): UserProfileFragment {
        screen<MainFragment>(this).binding.myInfoButtonLayout.cardLayout.performClick()
        return screen<UserProfileFragment>(this)
    }

    /**
     * setText runs the field's TextWatchers, so the form reacts as it would to typing.
     */
    private fun LayoutInputBinding.type(text: String) = input.setText(text)

    private fun LayoutUserProfileButtonBinding.ticked() = successImageView.isVisible

    /**
     * A DialogFragment counts as shown once its Dialog is showing, or, if it has none, once it has
     * a view. Both tests need a non-null found, so found!! cannot throw after waitUntil returns; a
     * timeout fails the test instead.
     */
    private fun MainActivity.dialog(tag: String?): DialogFragment {
        var found: DialogFragment? = null
        waitUntil(what = "dialog $tag") {
            found = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
            found?.dialog?.isShowing == true || found?.view != null
        }
        return found!!
    }

    @Test
    fun `C1 the hub ticks each completed section`() {
        // Only names and one contact are seeded, so exactly the info and contacts sections should
        // be ticked and the other two not.
        val activity = start {
            call("PUT", "api/user/", """{"first_name":"Ann","last_name":"Lee"}""")
            call("PUT", "api/user/contacts/", """[{"full_name":"Bo Lee","phone":"+15550003333","relationship_guid":"relationship-mother"}]""")
        }
        val hub = activity.profile()
        // The ticks appear only after the hub's asynchronous load of the user, hence the wait
        // rather than an immediate assert.
        waitUntil(what = "ticks") { hub.binding.mandatoryDataButton.ticked() && hub.binding.contactsButton.ticked() }
        assertFalse(hub.binding.photosButton.ticked())
        assertFalse(hub.binding.additionalButton.ticked())
    }

    @Test
    fun `C2 my info saves the names and a changed phone asks for its code`() {
        val activity = start { call("PUT", "api/user/", """{"first_name":"Ann","last_name":"Lee","middle_name":"Mae"}""") }
        activity.profile().binding.mandatoryDataButton.parentLayout.performClick()
        val myInfo = screen<MyInfoFragment>(activity)
        // The prefill arrives asynchronously; checking the first name first means the middle name
        // assert reads loaded data.
        waitUntil(what = "prefill") { myInfo.binding.firstNameInputLayout.input.text.toString() == "Ann" }
        assertEquals("Mae", myInfo.binding.middleNameInputLayout.input.text.toString())

        // the required check stops at the first empty field
        myInfo.binding.lastNameInputLayout.type("")
        myInfo.binding.submitButton.performClick()
        // The error is set after the click is processed on the looper, so it is polled rather than
        // checked at once.
        waitUntil(what = "required error") { myInfo.binding.lastNameInputLayout.inputParentLayout.error != null }

        myInfo.binding.lastNameInputLayout.type("Stone")
        // The account was created without a phone, so this counts as a changed phone, and
        // submitting leads to the verify screen instead of back.
        myInfo.binding.phoneInputLayout.type("+15550004444")
        waitUntil(what = "enabled submit") { myInfo.binding.submitButton.isEnabled }
        myInfo.binding.submitButton.performClick()
        val verify = screen<VerifySignUpFragment>(activity)
        // The names are already on the server while the code is still unconfirmed, so they are
        // saved independently of verification.
        assertTrue(user().contains("\"last_name\":\"Stone\"") && user().contains("\"middle_name\":\"Mae\""))
        // after the countdown, "Resend code" sends the new phone a new code
        val firstCode = server.lastCode("+15550004444")
        // This moves the paused main looper's clock 61 seconds forward, so the resend countdown
        // ends with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        verify.binding.resendCodeButton.performClick()
        // A new code is detected only by its differing from firstCode; if the server issued an
        // identical code, this would time out.
        waitUntil(what = "a new code") { server.lastCode("+15550004444") != firstCode }
        verify.binding.codeInputLayout.type(server.lastCode("+15550004444")!!)
        waitUntil(what = "enabled code submit") { verify.binding.submitButton.isEnabled }
        verify.binding.submitButton.performClick()
        // A correct code returns to MyInfoFragment, and only then does the server report the phone
        // as active.
        screen<MyInfoFragment>(activity)
        assertTrue(user().contains("\"is_phone_active\":true"))
    }

    @Test
    fun `C3 my contacts from the form and the phone book, with the server's errors shown`() {
        // Registering PhoneBook under the contacts authority makes the app's contact query read
        // the two fixed rows. Granting READ_CONTACTS up front lets the permission step pass
        // without a prompt.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = start()
        val hub = activity.profile()
        hub.binding.contactsButton.parentLayout.performClick()
        val contacts = screen<MyContactsFragment>(activity)
        val first = contacts.binding.firstContactLayout
        val second = contacts.binding.secondContactLayout

        first.fullNameInputLayout.type("Bo Lee")
        first.phoneInputLayout.type("+15550003333")
        first.pickRelationship(activity)

        // the second card is left empty: the server's errors are shown under its fields
        contacts.binding.submitButton.performClick()
        waitUntil(what = "contact errors") { second.fullNameInputLayout.inputParentLayout.error != null }
        assertTrue(second.phoneInputLayout.inputParentLayout.error != null)
        assertEquals(null, first.fullNameInputLayout.inputParentLayout.error)

        // phone book: warning, permission, list, pick
        second.pickRelationship(activity)
        second.contactBookButton.performClick()
        // The warning dialog is looked up by its class's simple name, so this works only while the
        // app shows it under that tag.
        activity.dialog(ContactsWarningDialog::class.simpleName).let { it as ContactsWarningDialog }
            .binding.warningAcceptButton.performClick()
        val book = screen<ContactsBookFragment>(activity)
        // Two items means the list was built from PhoneBook's two rows.
        waitUntil(what = "phone book") { book.binding.contactsRV.adapter!!.itemCount == 2 }
        // Row 1 is expected to be the second PhoneBook row, as the name assert below confirms.
        book.binding.contactsRV.clickRow(1)
        // The wait passes only once the book is popped and MyContactsFragment is back in the
        // container.
        waitUntil(what = "book closed") { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is MyContactsFragment }
        assertEquals("Ivan Book", second.fullNameInputLayout.input.text.toString())
        assertTrue(second.contactSuccessFilled.isVisible)

        waitUntil(what = "enabled submit") { contacts.binding.submitButton.isEnabled }
        contacts.binding.submitButton.performClick()
        screen<UserProfileFragment>(activity)
        waitUntil(what = "contacts tick") { hub.binding.contactsButton.ticked() }
        assertTrue(user().contains("Ivan Book"))
    }

    private fun LayoutContactFromMyContactsFragmentBinding.pickRelationship(activity: MainActivity) {
        // No item is clicked: the wait passes only if the opened picker fills the field with
        // "Mother" on its own, and dismiss() then closes it.
        relationshipInputLayout.clickableContent.performClick()
        val picker = activity.dialog("RelationshipPickerBottomSheetDialog")
        waitUntil(what = "relationship") { relationshipInputLayout.input.text.toString() == "Mother" }
        picker.dismiss()
    }

    private fun RecyclerView.clickRow(position: Int) {
        // Holders appear only after a layout pass on the looper, so the row is polled before it is
        // clicked.
        waitUntil(what = "row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun `C4 my photos from the camera and the gallery, uploaded once all three are there, one removed`() {
        // CAMERA is granted beforehand, so takePhotoButton goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = start()
        val hub = activity.profile()
        hub.binding.photosButton.parentLayout.performClick()
        val photos = screen<MyPhotoFragment>(activity)
        val binding = photos.binding

        binding.passportFirstPagePhotoLayout.fromCamera(activity)
        binding.passportSecondPagePhotoLayout.fromGallery(activity)
        // Two of the three photos are in place: passport first page and second page, but no
        // selfie.
        assertFalse("submit needs all three photo types", binding.submitButton.isEnabled)
        binding.selfiePhotoLayout.fromCamera(activity)
        assertTrue(binding.submitButton.isEnabled)

        binding.submitButton.performClick()
        screen<UserProfileFragment>(activity)
        waitUntil(what = "photo tick") { hub.binding.photosButton.ticked() }
        // Uploading happens on submit, so only now do the stored photo types appear in the user
        // JSON.
        assertTrue(user().contains("face_photo") && user().contains("second_page_passport"))

        hub.binding.photosButton.parentLayout.performClick()
        val again = screen<MyPhotoFragment>(activity)
        // On reopening, the photos come from the server, and submit re-enabling shows that all
        // three were loaded.
        waitUntil(what = "remote photos") { again.binding.submitButton.isEnabled }
        again.binding.selfiePhotoLayout.removeButton.performClick()
        waitUntil(what = "removed") { !again.binding.selfiePhotoLayout.uploadedPhotoParentLayout.isVisible }
        assertFalse(again.binding.submitButton.isEnabled)
        // Removing a photo deletes it on the server at once, without any submit.
        assertFalse(user().contains("face_photo"))
    }

    private fun LayoutPhotoBinding.fromCamera(activity: MainActivity) {
        takePhotoButton.performClick()
        var intent: Intent? = null
        waitUntil(what = "camera") {
            // Each poll takes the next started-for-result intent; one whose action is not
            // ACTION_IMAGE_CAPTURE is dropped, not kept.
            intent = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
            intent != null
        }
        val output = intent!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Three bytes are written to the file the output Uri maps to, in cache/photos under the
        // Uri's last segment, just as a camera app would write its picture.
        File(File(activity.cacheDir, "photos"), output.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // The result carries no data Intent, so the app has to take the photo from the output
        // file.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil(what = "photo shown") { uploadedPhotoParentLayout.isVisible }
    }

    private fun LayoutPhotoBinding.fromGallery(activity: MainActivity) {
        galleryButton.performClick()
        var intent: Intent? = null
        waitUntil(what = "gallery") {
            intent = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_GET_CONTENT }
            intent != null
        }
        val picked = Uri.parse("content://media/external/images/media/7")
        // The shadow resolver serves bytes 4, 5, 6 for the fixed Uri, so the app can open the
        // picked image.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(4, 5, 6)))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil(what = "photo shown") { uploadedPhotoParentLayout.isVisible }
    }

    @Test
    fun `C5 additional info needs the work fields, then saves gender, birth date, address with a city and work`() {
        val activity = start()
        val hub = activity.profile()
        hub.binding.additionalButton.parentLayout.performClick()
        // a tap on the birth date before the user has loaded opens nothing
        activity.supportFragmentManager.executePendingTransactions()
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BaseAdditionalInfoFragment)
            .binding.birthDayInputLayout.clickableContent.performClick()
        val additional = screen<BaseAdditionalInfoFragment>(activity)
        val binding = additional.binding
        val list = binding.additionalRecyclerView
        // The item animator is turned off on every poll, so holders are laid out without animation
        // delays. The wait needs both cards: the address card at 0 and the work card at 1.
        waitUntil(what = "cards") {
            list.itemAnimator = null
            list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null
        }
        // These are lambdas, so every use binds whatever holder is currently at the position
        // rather than one captured before the cards changed.
        val addressCard = { ItemAddressBinding(list.findViewHolderForAdapterPosition(0)!!.itemView) }
        val workCard = { ItemWorkBinding(list.findViewHolderForAdapterPosition(1)!!.itemView) }

        binding.sexInputLayout.clickableContent.performClick()
        activity.dialog("GenderPickerBottomSheetDialog").let { picker ->
            waitUntil(what = "gender") { !binding.sexInputLayout.input.text.isNullOrEmpty() }
            picker.dismiss()
        }
        binding.birthDayInputLayout.clickableContent.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Months are zero-based in updateDate, so 4 is May, and the field reads 1990-05-17.
            updateDate(1990, 4, 17)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        waitUntil(what = "birth date") { binding.birthDayInputLayout.input.text.toString() == "1990-05-17" }

        // the address card: state, a city from the search, street
        addressCard().titleTextView.performClick()
        waitUntil(what = "address open") { addressCard().contentLayout.isVisible }
        val address = addressCard()
        address.stateInputLayout.type("North")
        address.streetInputLayout.type("1 Main St")
        address.localityInputLayout.clickableContent.performClick()
        val cities = activity.dialog(CitiesPickerBottomSheetDialog::class.simpleName) as CitiesPickerBottomSheetDialog
        cities.binding.searchView.setQuery("river", false)
        waitUntil(what = "city found") { cities.binding.citiesRecyclerView.adapter?.itemCount == 1 }
        cities.binding.citiesRecyclerView.clickRow(0)
        // The search for "river" must narrow the list to one city, and picking it writes
        // "Riverside" into the field.
        waitUntil(what = "city") { address.localityInputLayout.input.text.toString() == "Riverside" }

        // the work card is empty: the first missing field is reported and nothing is sent
        binding.submitButton.performClick()
        waitUntil(what = "work required") { workCard().companyNameInputLayout.inputParentLayout.error != null }
        val work = workCard()
        // Nothing is sent while the work card is missing a field, so the address chosen above is
        // not on the server yet.
        assertFalse(user().contains("Riverside"))

        work.companyNameInputLayout.type("Acme")
        work.companyAddressInputLayout.type("2 Side St")
        work.professionInputLayout.type("Clerk")
        work.wagesInputLayout.type("1500")
        // a blank street passes the form's check: the server's error is shown under it
        address.streetInputLayout.type(" ")
        waitUntil(what = "enabled submit") { binding.submitButton.isEnabled }
        binding.submitButton.performClick()
        // A blank street passes the form's own check, so only the server's reply puts the error
        // under it.
        waitUntil(what = "street error") { addressCard().streetInputLayout.inputParentLayout.error != null }
        addressCard().streetInputLayout.type("1 Main St")
        waitUntil(what = "enabled submit") { binding.submitButton.isEnabled }
        binding.submitButton.performClick()
        screen<UserProfileFragment>(activity)
        waitUntil(what = "additional tick") { hub.binding.additionalButton.ticked() }
        val saved = user()
        // saved is the assertion message, so a failure prints the whole user JSON.
        assertTrue(saved, saved.contains("\"date_of_birth\":\"1990-05-17\"") && saved.contains("city-riverside") && saved.contains("Acme"))
    }

    @Test
    fun `C3 C5 the pickers come back after a recreation, and the bank picker opens on the saved bank`() {
        // the signed-in screen once more, through a controller that can recreate it
        val controller = Robolectric.buildActivity(MainActivity::class.java, start().intent).setup()
        val activity = controller.get()
        var bank: BankModel? = null
        val fm = activity.supportFragmentManager
        // Id 3 is passed as the saved bank.
        BanksPickerBottomSheetDialog({ bank = it }, userSelectedBankId = 3).show(fm, "bank")
        GenderPickerBottomSheetDialog {}.show(fm, "gender")
        CitiesPickerBottomSheetDialog.Builder().build().show(fm, "city")
        RelationshipPickerBottomSheetDialog {}.show(fm, "relationship")
        ContactsWarningDialog.Builder().build().show(fm, "warning")
        val picker = (activity.dialog("bank") as BanksPickerBottomSheetDialog).binding.pickerView
        // maxValue reaching 4 means the bank list has loaded into the number picker.
        waitUntil(what = "bank") { picker.maxValue == 4 }
        // The callback fires without any choice being made, reporting the bank with id 3, and the
        // picker stands at value 3.
        assertEquals(3L to 3, bank?.id to picker.value)

        controller.recreate()
        // Each tag must be found again on the new instance, which means the FragmentManager
        // restored all five dialogs and each one shows or has a view.
        listOf("bank", "gender", "city", "relationship", "warning").forEach { controller.get().dialog(it) }
    }
}

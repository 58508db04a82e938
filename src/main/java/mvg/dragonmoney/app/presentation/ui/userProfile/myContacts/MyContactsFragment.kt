/*
 * The screen builds two ContactsUiModel cards over the two contact layouts. It fills them from the
 * user's saved contacts when ContactsViewModel returns any, and copies the typed name and phone
 * into them at submit. The view model is a Koin sharedViewModel scoped to the activity, so other
 * screens of the flow can reach the same instance. A contact picked from the phone book arrives
 * through contactFromBookLiveData. Server success and errors come back through observers wired in
 * initViewModel.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myContacts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.ContactsError
import mvg.dragonmoney.app.databinding.FragmentMyContactsBinding
import mvg.dragonmoney.app.models.ContactBookModel
import mvg.dragonmoney.app.models.ContactsUiModel
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.dialogs.ContactsWarningDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.RelationshipPickerBottomSheetDialog
import mvg.dragonmoney.app.presentation.ui.dialogs.permissionDialog
import mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto.MyPhotoFragment
import mvg.dragonmoney.app.presentation.viewModels.ContactsViewModel
import mvg.dragonmoney.app.shared.disableContent
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Two contact cards, each filled by hand or from the phone book, saved together; from the profile
 * (MY_INFO) it closes, in the loan flow (GET_MONEY) it goes on to the photos.
 */
class MyContactsFragment :
    BaseFragment<FragmentMyContactsBinding>(R.layout.fragment_my_contacts) {

    private val contactsViewModel: ContactsViewModel by sharedViewModel()
    /**
     * Read in onAttach, so it is set before any view code or observer uses it.
     */
    private lateinit var infoFrom: InfoFrom
    /**
     * Built in initView. Because initView runs before initViewModel, the observers that read it
     * always find it set.
     */
    private lateinit var contacts: List<ContactsUiModel>

    /**
     * The card whose phone-book button was tapped; the picked contact goes there.
     */
    private var selectedContact: ContactsUiModel? = null

    /**
     * The launcher is registered as a field, so it exists before the fragment starts, as the
     * Activity Result API requires.
     */
    private val requestContactsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) openFragment(ContactsBookFragment.getInstance(), addToBackStack = true, isReplace = false)
        else permissionDialog(requireContext()) {
            // When the permission is refused, permissionDialog is shown. Its action opens this
            // app's details page in the system settings.
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", requireContext().packageName, null))
            )
        }
    }

    companion object {
        private const val INFO_FROM = "info_from"

        fun getInstance(infoFrom: InfoFrom) = MyContactsFragment().apply {
            // InfoFrom is stored as a Parcelable and read back in onAttach.
            arguments = Bundle().apply { putParcelable(INFO_FROM, infoFrom) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! throws if the fragment was created without the argument that getInstance stores.
        infoFrom = requireArguments().getParcelable(INFO_FROM)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initView builds contacts, which the observers wired in initViewModel
        // and the phrases requested in initPhrases then use.
        initView()
        initViewModel()
        initPhrases()
    }

    private fun initView() = with(binding) {
        setupToolbar(toolbarLayout, menuRes = R.menu.chat_menu, itemClickListener = {
            lifecycleScope.launch {
                // With no support chat URL in the settings nothing opens.
                val chatUrl = contactsViewModel.getSettingSync("support_chat_url") ?: return@launch
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)))
            }
        })

        // Ids follow the card order: the first layout gets 1 and the second gets 2.
        contacts = listOf(firstContactLayout, secondContactLayout).mapIndexed { index, layout ->
            ContactsUiModel((index + 1).toLong(), layout)
        }
        // zip pairs saved contacts with cards in order and stops at the shorter list. One saved
        // contact fills only the first card, and three saved contacts fill two. A null list fills
        // none.
        contactsViewModel.getUserContacts()?.zip(contacts)?.forEach { (model, contact) ->
            contact.initByModel(model)
        }
        contacts.forEach { contact -> initContactView(contact) }

        submitButton.setOnClickListener {
            submitButton.forWhileDisable()
            // Name and phone are read from the inputs only at submit time. The relationship
            // reaches the card earlier through setRelationship.
            contacts.forEach { contact ->
                contact.fullName = contact.layout.fullNameInputLayout.input.text.toString()
                contact.phone = contact.layout.phoneInputLayout.input.text.toString()
            }
            // Both cards go in one call. The outcome comes back through updateUserContactsLiveData
            // or updateUserContactsErrorLiveData.
            contactsViewModel.updateContactsInServer(contacts)
        }
    }

    private fun initContactView(contact: ContactsUiModel) = with(contact.layout) {
        // Editing the name or phone clears that field's error. The next failed submit can set it
        // again.
        listOf(fullNameInputLayout, phoneInputLayout).forEach { inputLayout ->
            inputLayout.input.doAfterTextChanged { inputLayout.inputParentLayout.hideError() }
        }
        relationshipInputLayout.apply {
            input.disableContent()
            clickableContent.isVisible = true
            clickableContent.setSingleOnClickListener {
                // The relationship error clears as soon as the picker opens, before any choice is
                // made.
                inputParentLayout.hideError()
                RelationshipPickerBottomSheetDialog { contact.setRelationship(it) }
                    .show(parentFragmentManager, RelationshipPickerBottomSheetDialog::class.simpleName)
            }
        }
        contactBookButton.setSingleOnClickListener {
            // The target card is remembered before the warning dialog, so the contact picked later
            // lands on this card. Tapping the other card's button switches the target.
            selectedContact = contact
            ContactsWarningDialog.Builder()
                .setListener(object : ContactsWarningDialog.ContactsWarningListener {
                    override fun onAccept() {
                        // The permission is requested only from onAccept. Without an accept, no
                        // request is made and no phone book opens.
                        requestContactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                    }
                })
                .build()
                .show(parentFragmentManager, ContactsWarningDialog::class.simpleName)
        }
    }

    private fun initViewModel() {
        setupObservers(contactsViewModel)
        contactsViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        contactsViewModel.contactFromBookLiveData.observe(viewLifecycleOwner, contactFromBookObserver)
        contactsViewModel.updateUserContactsLiveData.observe(viewLifecycleOwner, updateContactsObserver)
        contactsViewModel.updateUserContactsErrorLiveData.observe(
            viewLifecycleOwner, updateContactsErrorObserver
        )
    }

    private fun initPhrases() {
        // Two keys depend on infoFrom: MY_INFO uses my_info and submit, and every other source
        // uses homepage and next. phrasesObserver reads the same choice, so the two must change
        // together.
        contactsViewModel.getPhrases(
            listOf(
                if (infoFrom == InfoFrom.MY_INFO) "my_info" else "homepage",
                "my_contacts", "contact_person", "full_name", "relationship", "phone",
                "from_phone_book", if (infoFrom == InfoFrom.MY_INFO) "submit" else "next"
            )
        )
    }

    override val phrasesObserver = Observer<HashMap<String, String>> {
        with(binding) {
            it.setPhraseOnText(
                if (infoFrom == InfoFrom.MY_INFO) "my_info" else "homepage",
                toolbarLayout.titleAndButtonTextView
            )
            it.setPhraseOnText("my_contacts", titleTextView)
            it.setPhraseOnText(if (infoFrom == InfoFrom.MY_INFO) "submit" else "next", submitButton)
        }
        // Both cards get the same labels from the same keys.
        contacts.forEach { contact ->
            with(contact.layout) {
                it.setPhraseOnText("contact_person", contactTitleTextView)
                it.setPhraseOnHint("full_name", fullNameInputLayout.inputParentLayout)
                it.setPhraseOnHint("relationship", relationshipInputLayout.inputParentLayout)
                it.setPhraseOnHint("phone", phoneInputLayout.inputParentLayout)
                it.setPhraseOnText("from_phone_book", contactBookButton)
            }
        }
    }

    private val contactFromBookObserver = Observer<ContactBookModel> {
        // Nothing happens unless a phone-book button has been tapped since this fragment was
        // created.
        selectedContact?.initByContactBookModel(it)
    }

    private val updateContactsObserver = Observer<Unit> {
        // MY_INFO closes the screen. Every other source opens the photo step with GET_MONEY and
        // adds it to the back stack, so Back returns here.
        if (infoFrom == InfoFrom.MY_INFO) closeFragment()
        else openFragment(MyPhotoFragment.getInstance(InfoFrom.GET_MONEY), addToBackStack = true)
    }

    /**
     * The server's list is aligned with the sent contacts, one entry per card.
     */
    private val updateContactsErrorObserver = Observer<List<ContactsError>> { errors ->
        errors.zip(contacts).forEach { (error, contact) -> contact.showError(error) }
    }
}

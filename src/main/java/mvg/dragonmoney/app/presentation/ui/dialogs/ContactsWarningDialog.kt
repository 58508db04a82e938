/*
 * Shows a confirm-or-decline alert whose title, message and button texts come from phrases loaded
 * by ContactsWarningViewModel. A Builder collects an optional ContactsWarningListener, which the
 * dialog takes when it is constructed. onViewCreated wires the buttons first, then observes the
 * phrases and requests them. Accept calls the listener, if there is one, before dismissing;
 * decline only dismisses.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.DialogContactsWarningBinding
import mvg.dragonmoney.app.presentation.root.BaseAlertDialog
import mvg.dragonmoney.app.presentation.viewModels.ContactsWarningViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactsWarningDialog(builder: Builder = Builder()) : BaseAlertDialog<DialogContactsWarningBinding>(R.layout.dialog_contacts_warning) {

    private val viewModel: ContactsWarningViewModel by viewModel()

    /**
     * Read from the builder once, at construction. A dialog made with the default Builder has no
     * listener, so accept only dismisses it.
     */
    private var contactsWarningListener: ContactsWarningListener? = builder.contactsWarningListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initViewModel()
    }

    private fun initViewModel() {
        // Phrases are requested after phrasesObserver is attached, which applies them once they arrive.
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        viewModel.getContactPhrases()
    }

    private fun initView() {
        with(binding) {
            warningAcceptButton.setOnClickListener {
                contactsWarningListener?.onAccept()
                dismiss()
            }
            warningDeclineButton.setOnClickListener { dismiss() }
        }
    }

    /**
     * Runs on each emission, so a later phrase map sets the four texts again by key.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> {
        with(binding) {
            it.setPhraseOnText("notify", warningTitle)
            it.setPhraseOnText("contact_alert_message", warningDesc)
            it.setPhraseOnText("accept", warningAcceptButton)
            it.setPhraseOnText("decline", warningDeclineButton)
        }
    }

    class Builder {
        var contactsWarningListener: ContactsWarningListener? = null

        fun setListener(contactsWarningListener: ContactsWarningListener): Builder {
            this.contactsWarningListener = contactsWarningListener
            return this
        }

        fun build(): ContactsWarningDialog {
            // Hands over the builder itself, whose listener the new dialog copies in its property
            // initializer.
            return ContactsWarningDialog(this)
        }
    }

    interface ContactsWarningListener {
        fun onAccept()
    }
}

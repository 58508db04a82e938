/*
 * Screen that lists the device contacts, filters them by typed text and returns the chosen one.
 * onViewCreated builds the views and adapter, then registers observers, then asks the shared view
 * model to load contacts. Loaded lists arrive through listContactsObserver and go into the
 * adapter. Tapping a row passes the contact to contactFromBookSelected and closes the fragment,
 * and search text is forwarded to the adapter's filter.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myContacts

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentContactsBookBinding
import mvg.dragonmoney.app.models.ContactBookModel
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.ContactsViewModel
import mvg.dragonmoney.app.shared.forWhileDisable

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ContactsBookFragment : BaseFragment<FragmentContactsBookBinding>(R.layout.fragment_contacts_book) {

    companion object {
        fun getInstance() = ContactsBookFragment()
    }

    private lateinit var contactsBookAdapter: ContactsBookAdapter
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other screens using it can see
     * the selected contact.
     */
    private val contactsViewModel : ContactsViewModel by sharedViewModel()

    private val listContactsBook = ArrayList<ContactBookModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first: the list observer uses the lateinit adapter it creates.
        initView()
        initViewModel()
        // Loading starts only after the observer is registered, so its result is delivered to the
        // adapter.
        contactsViewModel.getListContactsFromBook()
    }

    private fun initViewModel(){
        setupObservers(contactsViewModel)
        contactsViewModel.listContactsLiveData.observe(viewLifecycleOwner, listContactsObserver)
    }

    private fun initView() = with(binding) {
        contactsBookAdapter = ContactsBookAdapter {
            contactsViewModel.contactFromBookSelected(it)
            closeFragment()
        }

        icClose.setOnClickListener {
            icClose.forWhileDisable()
            closeFragment()
        }

        contactsRV.apply {
            adapter = contactsBookAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        searchV.apply {
            onActionViewExpanded()
            isIconified = true
            setOnCloseListener {
                contactsBookAdapter.submitData(listContactsBook)
                // Returning true consumes the close event, so SearchView skips its default
                // clear-and-collapse.
                true
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    contactsBookAdapter.filter(query)
                    // Returning false lets SearchView also run its default submit handling.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    contactsBookAdapter.filter(newText)
                    return true
                }
            })
        }

    }

    /**
     * Has an empty body, so phrase updates are ignored here.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> = Observer { }

    private val listContactsObserver: Observer<List<ContactBookModel>> = Observer{
        // A null list is skipped.
        it?.let {
            contactsBookAdapter.submitData(it)
        }
    }

}

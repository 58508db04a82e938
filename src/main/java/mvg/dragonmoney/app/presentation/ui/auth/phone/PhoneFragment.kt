/*
 * Phone-number entry step of the auth flow: the user types a number, and the submit button passes
 * it to PhoneViewModel.activatePhone. Results come back through LiveData observers. On success the
 * fragment reports a stage to CreateLoanViewModel and opens PhoneVerifyFragment. On error it shows
 * the server's message under the input. Screen texts are requested from the view model and applied
 * when they arrive.
 */
package mvg.dragonmoney.app.presentation.ui.auth.phone

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import java.util.HashMap
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.PhoneActivateError
import mvg.dragonmoney.app.data.models.http.PhoneActivationModel
import mvg.dragonmoney.app.databinding.FragmentPhoneBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.PhoneViewModel
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PhoneFragment : BaseFragment<FragmentPhoneBinding>(R.layout.fragment_phone) {

    // Shared with the host activity
    val phoneViewModel by sharedViewModel<PhoneViewModel>()
    /**
     * Used here only to report STAGE_NAME after a successful activation.
     */
    val createLoanViewModel by sharedViewModel<CreateLoanViewModel>()

    companion object {

        // Stage reported to createLoanViewModel when phoneActivationLiveData emits.
        const val STAGE_NAME = "my_phone_submitted"

        fun getInstance(): PhoneFragment {
            return PhoneFragment()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        // Observers write into the binding, so views are set up first.
        initObservers()
    }

    private fun initViews() {
        binding.apply {
            this@PhoneFragment.setupToolbar(toolbarLayout, menuRes = R.menu.chat_menu)

            enterPhoneLayout.input.apply {
                inputType = InputType.TYPE_CLASS_PHONE
                requestFocus()
                doAfterTextChanged {
                    // Editing the number clears any error that phoneActivationErrorObserver placed
                    // on the field.
                    enterPhoneLayout.inputParentLayout.error = null
                }
            }

            submitButton.setSingleOnClickListener {
                // The raw text is sent unchanged; the outcome arrives through the LiveData
                // observed in initObservers.
                phoneViewModel.activatePhone(enterPhoneLayout.input.text.toString())
            }
        }
    }

    private fun initObservers() {
        setupObservers(phoneViewModel)

        phoneViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        phoneViewModel.phoneActivationLiveData.observe(viewLifecycleOwner, phoneActivationCodeObserver)
        phoneViewModel.phoneActivationErrorLiveData.observe(viewLifecycleOwner, phoneActivationErrorObserver)

        // Phrases are requested only after the observers are attached, so the result reaches
        // phrasesObserver.
        phoneViewModel.enterPhonePhrases()
    }

    override val phrasesObserver = Observer<HashMap<String, String>> { phrasesMap ->
        lifecycleScope.launch {
            binding.apply {
                // A missing key yields null, which leaves the hint or button text empty.
                enterPhoneLayout.inputParentLayout.hint = phrasesMap["phone"]
                submitButton.text = phrasesMap["submit"]
            }
        }
    }

    private val phoneActivationCodeObserver = Observer<PhoneActivationModel> {
        lifecycleScope.launch {
            createLoanViewModel.sendStage(STAGE_NAME)
            // Adding to the back stack lets Back return to this screen.
            openFragment(PhoneVerifyFragment.getInstance(), addToBackStack = true)
        }
    }

    private val phoneActivationErrorObserver = Observer<PhoneActivateError?> {
        lifecycleScope.launch {
            // Only the first emailOrPhone error key is shown; a null error or a null list shows
            // nothing.
            it?.emailOrPhone?.first()?.let { errorKey ->
                binding.enterPhoneLayout.inputParentLayout.showError(phoneViewModel.getErrorByKey(errorKey))
            }
        }
    }

}

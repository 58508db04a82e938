/*
 * Runs the phone-code verification screen: the user types a numeric code, the fragment submits it
 * to the shared PhoneViewModel, and it reacts to the LiveData that view model publishes. initView
 * wires the toolbar's support-chat action, input checking and the submit and resend buttons, and
 * initViewModel then registers the observers. Each observer hands its value to a coroutine on the
 * fragment's lifecycleScope, which passes it to onPhrases, onPhoneVerifySuccess,
 * onTimerTextChanged or onTimerChanged. Both view models come from Koin's sharedViewModel, so they
 * are scoped to the host activity and keep their state across the fragments of that flow.
 */
package mvg.dragonmoney.app.presentation.ui.auth.phone

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.PhoneVerifyError
import mvg.dragonmoney.app.data.models.http.PhoneVerifyModel
import mvg.dragonmoney.app.databinding.FragmentPhoneVerifyBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.PhoneViewModel
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PhoneVerifyFragment :
    BaseFragment<FragmentPhoneVerifyBinding>(R.layout.fragment_phone_verify) {

    /**
     * The same PhoneViewModel instance serves every fragment of this activity that asks for it, so
     * a code sent earlier in the flow can be verified here.
     */
    val phoneViewModel by sharedViewModel<PhoneViewModel>()
    val createLoanViewModel by sharedViewModel<CreateLoanViewModel>()

    companion object {
        const val STAGE_NAME = "my_phone_approved"
        fun getInstance(): PhoneVerifyFragment = PhoneVerifyFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before the observers are attached, because LiveData that already holds
        // a value delivers it at once on observe.
        initView()
        initViewModel()
    }

    private fun initView() {
        binding.apply {
            setupToolbar(
                toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        // With no support chat URL in the settings nothing opens.
                        val supportChatLink = phoneViewModel.getSettingSync("support_chat_url") ?: return@launch
                        val intentChatUrl = Intent(Intent.ACTION_VIEW, Uri.parse(supportChatLink))
                        startActivity(intentChatUrl)
                    }
                }
            )

            // A numeric keyboard opens, and focus goes to the field so typing can start without a
            // tap.
            codeInputLayout.input.inputType = InputType.TYPE_CLASS_NUMBER
            codeInputLayout.input.requestFocus()
            codeInputLayout.input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Submit is enabled only while the field holds text, so clearing the last
                    // digit disables it again, and any edit also clears a shown error.
                    submitButton.isEnabled = !codeInputLayout.input.text.isNullOrEmpty()
                    codeInputLayout.inputParentLayout.hideError()
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })

            submitButton.setOnClickListener {
                // Only the non-empty check above guards this call, and the raw text is sent
                // without any length check.
                phoneViewModel.verifyPhoneNumber(binding.codeInputLayout.input.text.toString())
            }

            resendCodeButton.setOnClickListener {
                phoneViewModel.sendActivationCode(true)
            }
        }
    }

    private fun initViewModel() {
        phoneViewModel.apply {
            setupObservers(this)
            phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
            phoneVerifySuccessLiveData.observe(viewLifecycleOwner, phoneVerifySuccessObserver)
            phoneVerifyErrorLiveData.observe(viewLifecycleOwner, phoneVerifyErrorObserver)
            timerTextLiveData.observe(viewLifecycleOwner, timerTextObserver)
            timerLiveData.observe(viewLifecycleOwner, timerObserver)
            // This runs after the observers are registered, so the phrases it produces reach
            // phrasesObserver.
            verifyPhonePhrases()
        }
    }

    override val phrasesObserver = Observer<HashMap<String, String>> {
        lifecycleScope.launch {
            onPhrases(this@PhoneVerifyFragment, it)
        }
    }

    private val phoneVerifySuccessObserver = Observer<PhoneVerifyModel> {
        lifecycleScope.launch {
            onPhoneVerifySuccess(this@PhoneVerifyFragment)
        }
    }

    /**
     * A null error, or one whose code is null, shows nothing. Otherwise only the first code's
     * message is shown, so for codes ["a","b"] the user sees the text for "a".
     */
    private val phoneVerifyErrorObserver = Observer<PhoneVerifyError?> {
        lifecycleScope.launch {
            if (it == null) return@launch
            val code = it.code ?: return@launch
            val inputMessage = phoneViewModel.getErrorByKey(code.first())
            binding.codeInputLayout.inputParentLayout.showError(inputMessage)
        }
    }

    /**
     * The countdown text and the timer state go to the base handlers, which run as coroutines tied
     * to this fragment's lifecycle.
     */
    private val timerTextObserver = Observer<String> { timerText ->
        lifecycleScope.launch {
            onTimerTextChanged(this@PhoneVerifyFragment, timerText)
        }
    }

    private val timerObserver = Observer<Boolean> { status ->
        lifecycleScope.launch {
            onTimerChanged(this@PhoneVerifyFragment, status)
        }
    }
}

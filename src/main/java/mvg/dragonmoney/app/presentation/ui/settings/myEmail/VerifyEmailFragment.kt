/*
 * Shows a screen where the user enters a numeric email verification code, sends it through the
 * shared email view model and can ask for a new code once a countdown ends. Both view models come
 * from Koin's sharedViewModel, so they are scoped to the host activity and keep values such as the
 * email, the flow origin and the saved resend label beyond this screen. Observers are attached
 * before the views are built. They apply localized phrases, show server errors under the input,
 * switch and relabel the resend button from timer updates, and on success navigate based on where
 * verification began.
 */
package mvg.dragonmoney.app.presentation.ui.settings.myEmail

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.VerifyEmailError
import mvg.dragonmoney.app.databinding.FragmentVerifyEmailBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyEmailViewModel
import mvg.dragonmoney.app.presentation.ui.auth.phone.PhoneFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerifyEmailFragment :
	BaseFragment<FragmentVerifyEmailBinding>(R.layout.fragment_verify_email) {
	private val myEmailViewModel: MyEmailViewModel by sharedViewModel()
	private val createLoanViewModel: CreateLoanViewModel by sharedViewModel()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Observers are attached first, so the phrase request at the end of initViewModel already
		// has a listener for its result.
		initViewModel()
		initView()
	}

	private fun initView() {
		with(binding) {
			setupToolbar(toolbarLayout, menuRes = R.menu.chat_menu)
			with(codeInputLayout) {
				input.apply {
					inputType = InputType.TYPE_CLASS_NUMBER
					requestFocus()
					addTextChangedListener(object : TextWatcher {
						override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
						}

						// Every edit updates the submit button and removes any shown error, so a
						// server error disappears as soon as the user changes the code.
						override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
							checkButtonState()
							inputParentLayout.hideError()
						}

						override fun afterTextChanged(s: Editable?) {
						}
					})
				}
			}
			submitButton.setSingleOnClickListener {
				// The text is sent exactly as typed. No length or format check happens here.
				val verifyEmail = codeInputLayout.input.text.toString()
				myEmailViewModel.verifyEmail(verifyEmail = verifyEmail)
			}
			resendCodeButton.setSingleOnClickListener {
				myEmailViewModel.resendVerifyCode()
			}
		}
	}

	private fun initViewModel() {
		setupObservers(myEmailViewModel)
		myEmailViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
		myEmailViewModel.verifyEmailSuccessLiveData.observe(viewLifecycleOwner, verifyEmailSuccessObserver)
		myEmailViewModel.verifyEmailErrorLiveData.observe(viewLifecycleOwner, verifyEmailErrorObserver)
		myEmailViewModel.timerTextLiveData.observe(viewLifecycleOwner, timerTextObserver)
		myEmailViewModel.timerLiveData.observe(viewLifecycleOwner, timerObserver)
		// This is called last, after phrasesObserver is registered, so the translated texts it
		// produces are applied.
		myEmailViewModel.emailVerifyFragmentPhrases()
	}

	override val phrasesObserver = Observer<HashMap<String, String>> {
		with(binding) {
			it["resend_code"]?.let { phrase ->
				resendCodeButton.text = phrase
				// The phrase is kept in the view model so timerObserver can restore this label
				// after countdown text has replaced it.
				myEmailViewModel.resendCodePhrase = phrase
			}
			with(toolbarLayout) {
				it.setPhraseOnText("my_email", titleAndButtonTextView)
			}
			it.setPhraseOnText("email_verification", verifyEmailTitleText)
			// The email from the view model is passed as an extra argument, so it can be placed
			// into this sentence.
			it.setPhraseOnText("we_have_sent_email_verification", subTitleTextView, myEmailViewModel.email)
			with(codeInputLayout) {
				it.setPhraseOnHint("verification_code", inputParentLayout)
			}
			it.setPhraseOnText("submit", submitButton)
		}
	}

	private fun checkButtonState() {
		// The button is enabled only for non-empty input. For example, "" disables it and "4"
		// enables it.
		binding.submitButton.isEnabled = binding.codeInputLayout.input.text.isNullOrEmpty().not()
	}

	private val verifyEmailSuccessObserver = Observer<Unit> {
		lifecycleScope.launch {
			// Runs only after a successful verification: clears the stored verify-in-progress
			// flag, records the stage, closes the screens (which ends this scope), then opens the
			// next screen.
			DataStoreUtils.setEmailVerifyProcess(isEmailVerifyProcess = false)
			createLoanViewModel.updateStage(stageName = STAGE_NAME)
			closeFragment(2)
			// Origins other than the two listed only close the screens and open nothing new.
			when (myEmailViewModel.emailVerifyFrom) {
				EmailVerifyFrom.GET_MONEY -> {
					openFragment(MyInfoFragment.getInstance(infoFrom = InfoFrom.GET_MONEY), reload = true)
				}

				EmailVerifyFrom.GET_MONEY_NOT_ACTIVE -> {
					openFragment(PhoneFragment.getInstance(), reload = true)
				}

				else -> {
				}
			}
		}
	}

	private val verifyEmailErrorObserver = Observer<VerifyEmailError?> {
		lifecycleScope.launch {
			it?.let {
				// Only the first error code is turned into a message. A null error or null code
				// list leaves the input's error state unchanged.
				val errorKey = it.code?.first() ?: return@launch
				val errorPhrase = myEmailViewModel.getErrorByKey(errorKey)
				binding.codeInputLayout.inputParentLayout.showError(errorPhrase)
			}
		}
	}
	private val timerObserver = Observer<Boolean> {
		lifecycleScope.launch {
			// Resending is blocked while the countdown runs
			binding.resendCodeButton.isEnabled = !it
			// When the countdown stops, the label switches back from timer text to the saved
			// resend phrase.
			if (!it) binding.resendCodeButton.text = myEmailViewModel.resendCodePhrase
		}
	}
	private val timerTextObserver = Observer<String> { timerText ->
		lifecycleScope.launch {
			// Each timer update replaces the button label with the countdown text until
			// timerObserver restores it.
			binding.resendCodeButton.text = timerText
		}
	}

	companion object {
		/**
		 * This is the stage name sent to createLoanViewModel.updateStage after a successful
		 * verification.
		 */
		const val STAGE_NAME = "my_email_approved"
		fun getInstance(): VerifyEmailFragment {
			return VerifyEmailFragment()
		}
	}
}

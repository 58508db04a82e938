package mvg.dragonmoney.app.presentation.ui.auth.phone

import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.openFragment

/**
 * The resend label is set only while the button is enabled, so a running countdown keeps its text.
 */
fun onPhrases(fragment: PhoneVerifyFragment, phrases: HashMap<String, String>) {
    with(fragment.binding) {
        phrases.setPhraseOnText("phone_verification", titleTextView)
        subTitleTextView.text = phrases["we_have_sent_you_a_verification"].orEmpty() + " " + fragment.phoneViewModel.phoneNumber
        phrases.setPhraseOnHint("code_from_SMS", codeInputLayout.inputParentLayout)
        phrases.setPhraseOnText("submit", submitButton)
        if (resendCodeButton.isEnabled) phrases.setPhraseOnText("resend_code", resendCodeButton)
    }
}

/**
 * Records the approved phone, closes the phone screens and goes on to the personal info step of
 * the loan flow.
 */
fun onPhoneVerifySuccess(fragment: PhoneVerifyFragment) {
    fragment.createLoanViewModel.updateStage(PhoneVerifyFragment.STAGE_NAME)
    fragment.closeFragment(2)
    fragment.openFragment(MyInfoFragment.getInstance(InfoFrom.GET_MONEY), addToBackStack = true)
}

fun onTimerTextChanged(fragment: PhoneVerifyFragment, timerText: String) {
    fragment.binding.resendCodeButton.text = timerText
}

/**
 * While the countdown runs, resending is disabled; when it stops, the phrases are asked again so
 * the resend label returns.
 */
fun onTimerChanged(fragment: PhoneVerifyFragment, isRunning: Boolean) {
    fragment.binding.resendCodeButton.isEnabled = !isRunning
    if (!isRunning) fragment.phoneViewModel.verifyPhonePhrases()
}

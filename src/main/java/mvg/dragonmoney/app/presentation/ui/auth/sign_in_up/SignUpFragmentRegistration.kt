package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifyFrom
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifySignUpFragment
import mvg.dragonmoney.app.shared.openFragment

/**
 * After a successful sign-up the code screen opens over the sign-up screen, so Back returns to it.
 */
suspend fun SignUpFragment.registrationCoroutine() {
    openFragment(VerifySignUpFragment.getInstance(VerifyFrom.SIGN_UP), addToBackStack = true)
}

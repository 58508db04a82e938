package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifyFrom
import mvg.dragonmoney.app.presentation.ui.auth.verify.VerifySignUpFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.openFragment

/**
 * After a successful sign-up the code screen opens; the verify flag stays set until the code is
 * confirmed (VerifySignUpFragment clears it).
 */
suspend fun SignUpFragment.registrationCoroutine() {
    DataStoreUtils.setEmailVerifyProcess(true)
    openFragment(VerifySignUpFragment.getInstance(VerifyFrom.SIGN_UP), addToBackStack = true)
}

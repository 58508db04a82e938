package mvg.dragonmoney.app.presentation.ui.auth

import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.SignUpFragment
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.shared.openFragment

/**
 * A signed-in user goes on to MainActivity; anyone else starts at the sign-up screen, which
 * finds out from the entered e-mail or phone whether to sign in instead.
 */
fun handleUserState(state: UserState, activity: AuthActivity) {
    when (state) {
        is UserState.Logged -> MainActivity.start(activity)
        UserState.NotLogged -> activity.openFragment(SignUpFragment.getInstance(), addToBackStack = false)
    }
}

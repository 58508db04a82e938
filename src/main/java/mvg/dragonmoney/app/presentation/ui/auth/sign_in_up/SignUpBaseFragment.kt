/*
 * Base screen for sign-up: it binds the sign-up layout, gets its AuthViewModel from the host
 * activity through Koin, and shows server sign-up errors under the matching input fields through
 * an observer that subclasses register.
 */
package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.SignUpError
import mvg.dragonmoney.app.databinding.FragmentSignUpBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.shared.showError
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class SignUpBaseFragment : BaseFragment<FragmentSignUpBinding>(R.layout.fragment_sign_up) {

    /**
     * Scoped to the host activity, so sibling fragments get the same AuthViewModel instance.
     */
    val authViewModel: AuthViewModel by sharedViewModel()

    /**
     * A null error field leaves its input untouched. For each non-null list, only the first key is
     * turned into a message. Each list must be non-empty, because first() throws on an empty list.
     */
    protected val registrationErrorObserver = Observer<SignUpError> {
        lifecycleScope.launch {
            with(binding) {
                it.emailOrPhone?.let {
                    emailOrPhoneInputLayout.inputParentLayout.showError(
                        authViewModel.getErrorByKey(it.first())
                    )
                }
                it.password?.let {
                    passwordInputLayout.inputParentLayout.showError(
                        authViewModel.getErrorByKey(it.first())
                    )
                }
                it.confirmPassword?.let {
                    confirmPasswordInputLayout.inputParentLayout.showError(
                        authViewModel.getErrorByKey(it.first())
                    )
                }
            }
        }
    }

    override val phrasesObserver: Observer<HashMap<String, String>> = Observer {

    }
}

/*
 * Builds the password change screen: two password fields, a submit button and a toolbar with a
 * support chat menu item. Tapping the button sends both field texts to ChangePasswordViewModel.
 * The fragment then reacts to two LiveData results. On success it shows the response message and
 * closes. On failure it shows errors on the fields and a general error message. Text watchers on
 * both fields keep the button enabled only while both fields have text, and they clear a field's
 * error as soon as the user edits it.
 */
package mvg.dragonmoney.app.presentation.ui.settings.changePassword

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.ChangePasswordError
import mvg.dragonmoney.app.data.models.http.ChangePasswordResponse
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.ChangePasswordViewModel
import mvg.dragonmoney.app.databinding.FragmentChangePasswordBinding
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.hideError
import mvg.dragonmoney.app.shared.hideKeyboard
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.showError
import mvg.dragonmoney.app.shared.core.setPhraseOnHint
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordFragment : BaseFragment<FragmentChangePasswordBinding>(R.layout.fragment_change_password) {
  companion object {
    fun getInstance() = ChangePasswordFragment()
  }

  //VIEW MODELS
  private val changePasswordViewModel by viewModel<ChangePasswordViewModel>()


  //OBSERVERS
  override val phrasesObserver = Observer<HashMap<String, String>> {
    // The "change_password" phrase fills both the screen title and the button label.
    binding.run {
      it.setPhraseOnText("my_settings", toolbarLayout.titleAndButtonTextView)
      it.setPhraseOnText("change_password", changePasswordTitleTextView)
      it.setPhraseOnHint("enter_current_password", currentPasswordInputLayout.inputParentLayout)
      it.setPhraseOnHint("enter_new_password", newPasswordInputLayout.inputParentLayout)
      it.setPhraseOnText("change_password", changePasswordButton)
    }
  }

  /**
   * Shows the response's detail message first, then closes the screen.
   */
  private val changePasswordSuccessObserver = Observer<ChangePasswordResponse> {
    lifecycleScope.launch {
      onMessage(it.detail)
      closeFragment()
    }
  }

  /**
   * Each field's error list shows only its first key, turned into text by getErrorByKey. The
   * detail error goes to onErrorMessage separately, so a response with both kinds shows field
   * errors and a general message together.
   */
  private val changePasswordErrorObserver = Observer<ChangePasswordError> {
    lifecycleScope.launch {
      it?.run {

        this.currentPassword?.let {
          binding.currentPasswordInputLayout.inputParentLayout.showError(
            changePasswordViewModel.getErrorByKey(this.currentPassword.first())
          )
        }

        this.newPassword?.let {
          binding.newPasswordInputLayout.inputParentLayout.showError(
            changePasswordViewModel.getErrorByKey(this.newPassword.first())
          )
        }
      }
      it?.run {
        this.detail?.let {
          onErrorMessage(changePasswordViewModel.getErrorByKey(it))
        }
      }
    }
  }


  //LIFECYCLE
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The listeners and observers are set up before initPhrases asks for phrases, so the phrase
    // result reaches phrasesObserver.
    initView()
    initViewModel()
    initPhrases()
  }


  //CLICK LISTENERS
  private fun initView() {

    setupToolbar(
      toolbarLayout = binding.toolbarLayout,
      menuRes = R.menu.chat_menu,
      itemClickListener = {
        lifecycleScope.launch {
          // Opens the support chat URL with ACTION_VIEW; with none in the settings nothing opens.
          changePasswordViewModel.getSettingSync("support_chat_url")?.let {
            startActivity(
              Intent(Intent.ACTION_VIEW, Uri.parse(it))
            )
          }
        }
      },
    )

    binding.run {

      changePasswordButton.setOnClickListener {
        changePasswordButton.forWhileDisable()

        // The raw field texts are sent untrimmed, so surrounding spaces are part of the password.
        changePasswordViewModel.changePassword(currentPasswordInputLayout.input.text.toString(), newPasswordInputLayout.input.text.toString())

        hideKeyboard()
      }

      currentPasswordInputLayout.input.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Every edit recomputes the button state and removes any error still shown from an earlier
        // response.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          //Button state
          checkButtonState()
          //ErrorTextView
          binding.currentPasswordInputLayout.inputParentLayout.hideError()
        }

        override fun afterTextChanged(s: Editable?) {}
      })

      newPasswordInputLayout.input.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Mirrors the current password watcher, but clears only the new password field's error.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          //Button state
          checkButtonState()
          //ErrorTextView
          binding.newPasswordInputLayout.inputParentLayout.hideError()
        }

        override fun afterTextChanged(s: Editable?) {}
      })
    }
  }


  //OBSERVERS
  private fun initViewModel() {
    setupObservers(changePasswordViewModel)

    changePasswordViewModel.run {
      phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)

      changePasswordLiveData.observe(viewLifecycleOwner, changePasswordSuccessObserver)

      changePasswordErrorLiveData.observe(viewLifecycleOwner, changePasswordErrorObserver)
    }
  }


  //PHRASES
  private fun initPhrases() {
    // Requests exactly the phrase keys that phrasesObserver later applies to the views.
    changePasswordViewModel.getPhrases(
      listOf(
        "my_settings",
        "change_password",
        "enter_current_password",
        "enter_new_password",
      )
    )
  }


  //BUTTON STATE
  private fun checkButtonState() {
    binding.run {
      // Both fields must be non-empty: for example, current "abc" with an empty new field leaves
      // the button disabled. This runs only on text changes, so the button's state before any
      // typing depends on the layout.
      changePasswordButton.isEnabled = !currentPasswordInputLayout.input.text.isNullOrEmpty() && !newPasswordInputLayout.input.text.isNullOrEmpty()
    }
  }
}

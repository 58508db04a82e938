/*
 * Shows the user's profile hub: a toolbar with a support-chat menu action, and four buttons that
 * each open the editing screen for one section of the user's data behind authentication. The view
 * model supplies localized phrases, the user model and the list of completed sections, and a
 * success icon appears on the button of each completed section. onViewCreated builds the views
 * first, then subscribes to phrases and user updates, and only then requests the phrases, so the
 * phrase observer is registered before the request is made. Every user emission re-evaluates the
 * section states.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.repository.userRepository.UserRepositoryImpl.UserInfoSections
import mvg.dragonmoney.app.databinding.FragmentUserProfileBinding
import mvg.dragonmoney.app.databinding.LayoutUserProfileButtonBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.viewModels.UserProfileViewModel
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.userProfile.additional.BaseAdditionalInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myContacts.MyContactsFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto.MyPhotoFragment
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserProfileFragment : BaseFragment<FragmentUserProfileBinding>(R.layout.fragment_user_profile) {
  private val userProfileViewModel: UserProfileViewModel by viewModel()

  companion object {
    fun getInstance(): UserProfileFragment {
      return UserProfileFragment()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initView()
    initViewModel()
    initPhrases()
  }

  /**
   * Maps phrase keys onto the toolbar title, the screen title and the title of each of the four
   * section buttons.
   */
  override val phrasesObserver = Observer<HashMap<String, String>> {
    it.setPhraseOnText("homepage", binding.toolbarLayout.titleAndButtonTextView)
    it.setPhraseOnText("my_info", binding.titleTextView)
    it.setPhraseOnText("mandatory_data", binding.mandatoryDataButton.buttonTitleTextView)
    it.setPhraseOnText("my_contacts", binding.contactsButton.buttonTitleTextView)
    it.setPhraseOnText("additional_information", binding.additionalButton.buttonTitleTextView)
    it.setPhraseOnText("my_photos", binding.photosButton.buttonTitleTextView)
  }

  /**
   * The emitted user model itself is not read; any emission just recomputes which section buttons
   * show the success icon.
   */
  private val userObserver = Observer<UserModel> {
    updateUserButtonsState()
  }

  private fun initView() {
    setupToolbar(
      toolbarLayout = binding.toolbarLayout,
      menuRes = R.menu.chat_menu,
      itemClickListener =  {
        lifecycleScope.launch {
          // With no support chat URL in the settings nothing opens.
          val url = userProfileViewModel.getSettingSync("support_chat_url") ?: return@launch
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
      },
    )

    binding.mandatoryDataButton.parentLayout.setOnClickListener {
      it.forWhileDisable()
      // All four buttons follow this pattern: open the section screen with InfoFrom.MY_INFO as its
      // origin and with needAuth set to true.
      openFragment(MyInfoFragment.getInstance(InfoFrom.MY_INFO), needAuth = true)
    }
    binding.contactsButton.parentLayout.setOnClickListener {
      it.forWhileDisable()
      openFragment(MyContactsFragment.getInstance(InfoFrom.MY_INFO), needAuth = true)
    }
    binding.additionalButton.parentLayout.setOnClickListener {
      it.forWhileDisable()
      openFragment(BaseAdditionalInfoFragment.getInstance(InfoFrom.MY_INFO), needAuth = true)
    }
    binding.photosButton.parentLayout.setOnClickListener {
      it.forWhileDisable()
      openFragment(MyPhotoFragment.getInstance(InfoFrom.MY_INFO), needAuth = true)
    }
    // Runs once during setup so that the icons reflect the current state without waiting for
    // userFlow to emit.
    updateUserButtonsState()
  }

  /**
   * Only turns icons on: a section missing from the list leaves an already visible icon in place,
   * so no button goes back to hidden while this view exists.
   */
  private fun updateUserButtonsState() {
    userProfileViewModel.getUserProfileButtonsState().forEach { section ->
      when(section) {
        UserInfoSections.REQUIRED_INFO -> showSuccessfullyIconOnButton(binding.mandatoryDataButton)
        UserInfoSections.MY_CONTACTS -> showSuccessfullyIconOnButton(binding.contactsButton)
        UserInfoSections.ADDITIONAL_INFO -> showSuccessfullyIconOnButton(binding.additionalButton)
        UserInfoSections.PASSPORT_PHOTO -> showSuccessfullyIconOnButton(binding.photosButton)
      }
    }
  }

  private fun showSuccessfullyIconOnButton(button: LayoutUserProfileButtonBinding) {
    button.successImageView.visibility = View.VISIBLE
  }

  private fun initViewModel() {
    setupObservers(userProfileViewModel)
    // Both observers are bound to viewLifecycleOwner, so they stop once the view is destroyed and
    // never touch a binding that is no longer valid.
    userProfileViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
    userProfileViewModel.userFlow.observe(viewLifecycleOwner, userObserver)
  }

  private fun initPhrases() {
    // These keys are the ones phrasesObserver looks up, plus "the_probability_of_getting_loan",
    // which this screen does not apply.
    userProfileViewModel.getPhrases(listOf(
      "homepage", "the_probability_of_getting_loan", "my_info",
      "mandatory_data", "my_contacts", "my_photos", "additional_information"
    ))
  }
}

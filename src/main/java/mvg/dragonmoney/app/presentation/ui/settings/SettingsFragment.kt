/*
 * Runs a settings screen whose rows open the language, email and password screens, a logout
 * dialog, a support chat link and a dark-mode switch, with labels filled from localized phrases.
 * onViewCreated first attaches listeners, then subscribes observers to the SettingsViewModel's
 * phrase, user and selected-language streams, and only then asks the view model to load those
 * values, whose results come back through the observers. refreshPhrases repeats the language and
 * phrase loads. Observers are tied to viewLifecycleOwner, so updates end with the fragment's view.
 */
package mvg.dragonmoney.app.presentation.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.databinding.FragmentSettingsBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.dialogs.LogOutDialog
import mvg.dragonmoney.app.presentation.ui.language.LanguageFragment
import mvg.dragonmoney.app.presentation.ui.settings.changePassword.ChangePasswordFragment
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.EmailVerifyFrom
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.MyEmailFragment
import mvg.dragonmoney.app.presentation.viewModels.SettingsViewModel
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setLocalizationImageBySelectedLang
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BaseFragment<FragmentSettingsBinding>(
    layoutRes = R.layout.fragment_settings
) {

    companion object {
        fun getInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    private val settingsViewModel: SettingsViewModel by viewModel()

    /**
     * Every key set here is also requested in initPhrases, so a new label needs its key added in
     * both places.
     */
    override val phrasesObserver: Observer<HashMap<String, String>> =
        Observer { phrases ->
            with(binding) {
                phrases.setPhraseOnText("homepage", toolbarLayout.titleAndButtonTextView)
                phrases.setPhraseOnText("my_settings", titleTextView)

                phrases.setPhraseOnText("change_password", changePasswordButton.buttonTitleTextView)
                phrases.setPhraseOnText("my_email", myEmailButton.buttonTitleTextView)
                phrases.setPhraseOnText("language", languageButton.buttonTitleTextView)
                phrases.setPhraseOnText("dark_mode", darkModeTitleTextView)
                phrases.setPhraseOnText("log_out", logOutButton.buttonTitleTextView)
            }
        }

    /**
     * On every emission the language row's check icon is shown, and its image is chosen from the
     * emitted language.
     */
    private val selectedLanguageObserver: Observer<LanguageResponseModel> =
        Observer {
            with(binding.languageButton.successImageView) {
                visibility = View.VISIBLE
                it.setLocalizationImageBySelectedLang(this)
            }
        }

    private val userObserver: Observer<UserModel> =
        Observer {
            binding.myEmailButton.successImageView.visibility =
                if (it.email.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered in initViewModel before getUser and getSelectedLanguage are
        // called below, so the loaded values reach them.
        initView()
        initViewModel()
        initPhrases()
        settingsViewModel.getUser()
        settingsViewModel.getSelectedLanguage()
    }

    private fun initView() = with(binding) {
            setupToolbar(
                toolbarLayout = toolbarLayout,
                menuRes = R.menu.chat_menu,
                itemClickListener = {
                    lifecycleScope.launch {
                        // With no support chat URL in the settings nothing opens.
                        val supportChatUrl = settingsViewModel.getSettingSync("support_chat_url") ?: return@launch
                        // The stored setting is parsed as a URI and handed to any app that can
                        // view it, usually a browser.
                        val openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(supportChatUrl))
                        startActivity(openIntent)
                    }
                },
            )

            languageButton.parentLayout.setOnClickListener {
                it.forWhileDisable()
                openFragment(LanguageFragment.getInstance(), isTransparent = true)
            }

            logOutButton.apply {
                // Unlike the other rows, logout opens a dialog rather than a screen, and its arrow
                // icon is hidden.
                arrowIconImageView.visibility = View.GONE
                parentLayout.setOnClickListener {
                    it.forWhileDisable()
                    // settingsViewModel.logOut runs only from the dialog's listener, so tapping
                    // the row by itself never logs out.
                    LogOutDialog.Builder()
                        .listener { settingsViewModel.logOut() }
                        .build()
                        .show(parentFragmentManager, LogOutDialog::class.simpleName)
                }
            }

            myEmailButton.parentLayout.setOnClickListener {
                it.forWhileDisable()
                openFragment(MyEmailFragment.getInstance(EmailVerifyFrom.SETTINGS), isTransparent = true)
            }

            changePasswordButton.parentLayout.setOnClickListener {
                it.forWhileDisable()
                openFragment(ChangePasswordFragment.getInstance(), isTransparent = true)
            }

            darkModeSwitchButton.apply {
                // The switch state is set from App.instance.isDarkMode before the listener is
                // attached, so this initial assignment does not run the theme change.
                isChecked = App.instance.isDarkMode
                setOnCheckedChangeListener { _, isChecked ->
                    if (isVisible && isAdded) { // React only while the fragment is shown and attached
                        // The order is: keep the flag on App, pass the mode to the view model, set
                        // the default night mode, then make the host activity apply it at once.
                        // For example, checked true gives MODE_NIGHT_YES, and false gives
                        // MODE_NIGHT_NO.
                        App.instance.isDarkMode = isChecked
                        val themeMode = if (isChecked) {
                            AppCompatDelegate.MODE_NIGHT_YES
                        } else {
                            AppCompatDelegate.MODE_NIGHT_NO
                        }
                        settingsViewModel.setAppThemMode(themeMode)
                        AppCompatDelegate.setDefaultNightMode(themeMode)
                        baseActivity.delegate.applyDayNight()
                    }
                }
            }
    }

    private fun initViewModel() {
        settingsViewModel.apply {
            setupObservers(settingsViewModel)
            phrasesFlow.observe(
                viewLifecycleOwner,
                phrasesObserver,
            )
            userFlow.observe(
                viewLifecycleOwner,
                userObserver,
            )
            selectedLanguageLiveData.observe(viewLifecycleOwner, selectedLanguageObserver)
        }
    }

    private fun initPhrases() {
        settingsViewModel.getPhrases(
            listOf(
                "homepage",
                "my_settings",
                "my_email",
                "change_password",
                "language",
                "dark_mode",
                "log_out",
            )
        )
    }

    /**
     * After a language change, the selected language is reloaded so the language icon updates, and
     * the screen's phrases are requested again in the new language.
     */
    override fun refreshPhrases() {
        settingsViewModel.getSelectedLanguage()
        initPhrases()
    }
}

/*
 * Entry screen that keeps the splash screen up until the auth view model clears its keep flag,
 * then acts on the user state that view model reports. Startup runs in a fixed order: the splash
 * is installed before super.onCreate, the loading layout goes to the base class, the user-state
 * observer is attached, and only then is app data requested. When app data arrives, the auth view
 * model is asked for the user state, which is handed to handleUserState in a lifecycle-bound
 * coroutine.
 */
package mvg.dragonmoney.app.presentation.ui.auth

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.ActivityAuthBinding
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.root.BaseActivity
import mvg.dragonmoney.app.presentation.viewModels.AuthActivityViewModel
import mvg.dragonmoney.app.presentation.viewModels.CoreViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthActivity : BaseActivity<ActivityAuthBinding>(R.layout.activity_auth) {

    private val authViewModel by viewModel<AuthActivityViewModel>()
    private val coreViewModel by viewModel<CoreViewModel>()
    companion object {
        fun start(from: Context) {
            val intent = Intent(from, AuthActivity::class.java).apply {
                // Clears every activity in the existing task, so this becomes the only screen
                // left; NEW_TASK also lets callers start it from a non-activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            from.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Has to run before super.onCreate; the keep condition is checked before each frame, so
        // the splash stays until keep turns false.
        initSplash()
        super.onCreate(savedInstanceState)
        setLoadingProgressLayout(binding.progressLayout)
        // The user-state observer is attached before initCoreViewModel requests app data, so it is
        // already in place when the app-data callback asks for the state.
        initViewModel()
        initCoreViewModel()

        // Check dark/light mode
        val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Update status/navigation bar icons
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Light bar appearance means dark icons, used on the light theme and switched to light
        // icons in dark mode.
        windowInsetsController.isAppearanceLightStatusBars = !isDarkMode
        windowInsetsController.isAppearanceLightNavigationBars = !isDarkMode
    }


    private fun initSplash() {
        installSplashScreen()
            .apply {
                setKeepOnScreenCondition { authViewModel.keep }
            }
    }

    private val userStateObserver = Observer<UserState> {
        // The lifecycle scope cancels this coroutine if the activity is destroyed before
        // handleUserState finishes.
        lifecycleScope.launch {
            handleUserState(it, this@AuthActivity)
        }
    }

    private fun initCoreViewModel() {
        coreViewModel.apply {
            setupObservers(coreViewModel, this@AuthActivity)
            appDataLiveData.observe(this@AuthActivity, appDataObserver)
            // Starts loading app data; each emission on appDataLiveData then triggers the observer
            // below.
            initAppData()
        }
    }

    /**
     * Runs on each app-data emission, so the user state is only fetched once app data has arrived.
     */
    private val appDataObserver = Observer<Unit> {
        authViewModel.getUserState()
    }

    private fun initViewModel() {
        authViewModel.apply {
            setupObservers(this, this@AuthActivity)
            userStateLiveData.observe(this@AuthActivity, userStateObserver)
        }
    }
}

/*
 * Provides a shared base for data-binding activities. onCreate paints the content area with the
 * theme's background attribute and styles the system bars from the stored theme choice. It then
 * inflates the layout into binding, pads the root by the system-bar insets and starts watching
 * connectivity. setupObservers connects a BaseViewModel's LiveData to the IBaseView callbacks,
 * which this class implements with snackbars and a loading overlay. Back presses go to the top
 * back-stack fragment when it implements IBackPressedListener, and a View extension pads any view
 * by system-bar and keyboard insets.
 */
package mvg.dragonmoney.app.presentation.root

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.dialogs.NetworkStatusDialog
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.shared.connectivity_manager.ConnectivityObserver
import mvg.dragonmoney.app.shared.connectivity_manager.NetworkConnectivityObserver
import mvg.dragonmoney.app.shared.connectivity_manager.Status
import mvg.dragonmoney.app.shared.custom.ProgressLoadingLayout

/**
 * resLayout is the layout resource inflated in onCreate, and subclasses choose VDB to match the
 * binding class generated for it.
 */
abstract class BaseActivity<VDB : ViewDataBinding> constructor(private val resLayout: Int) :
    AppCompatActivity(), IBaseView {

    /**
     * Stays null until setLoadingProgressLayout is called, and showLoading and dismissLoading do
     * nothing while it is null.
     */
    private var loadingProgressLayout: ProgressLoadingLayout? = null

    fun setLoadingProgressLayout(layout: ProgressLoadingLayout?) {
        loadingProgressLayout = layout
    }
    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VDB

    private var connectivityObserver: ConnectivityObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val typedValue = TypedValue()
        // Passing true resolves attribute references, so typedValue.data holds the final color
        // value rather than a resource id.
        theme.resolveAttribute(R.attr.app_bg_color_1, typedValue, true)
        val colorBackground = typedValue.data
        findViewById<ViewGroup>(android.R.id.content).setBackgroundColor(colorBackground)
        super.onCreate(savedInstanceState)
        // edgeToEdge launches a coroutine, so the bar styling is applied only when DataStoreUtils
        // returns the theme, which may be after setContentView below.
        edgeToEdge()
        binding = DataBindingUtil.setContentView(this, resLayout)
        val rootView = binding.root
        // The root is padded by the system-bar insets so content stays clear of the transparent
        // bars, and the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }
        networkStatus()
    }


    //Enables Edge-To-Edge display style.
    fun edgeToEdge() {
        lifecycleScope.launch {
            // Only MODE_NIGHT_YES counts as dark, so any other stored value, such as
            // MODE_NIGHT_FOLLOW_SYSTEM, gets the light style.
            val hasDarkTheme = DataStoreUtils.getSelectedAppTheme() == AppCompatDelegate.MODE_NIGHT_YES

            val statusBarStyle =
                if (hasDarkTheme) SystemBarStyle.dark(Color.TRANSPARENT) else SystemBarStyle.light(
                    Color.TRANSPARENT, Color.TRANSPARENT
                )

            val navigationBarStyle = if (hasDarkTheme) SystemBarStyle.dark(
                Color.TRANSPARENT
            ) else SystemBarStyle.light(
                Color.TRANSPARENT, Color.TRANSPARENT
            )
            enableEdgeToEdge(statusBarStyle, navigationBarStyle)
            // A light appearance means dark icons, so icons are dark in the light theme and light
            // in the dark theme; these are set after enableEdgeToEdge so they override the
            // appearance it chose.
            WindowCompat.getInsetsController(window, window.decorView)
                .isAppearanceLightStatusBars = hasDarkTheme == false
            WindowCompat.getInsetsController(window, window.decorView)
                .isAppearanceLightNavigationBars = hasDarkTheme == false
        }
    }

    override fun refreshPhrases() {

    }

    companion object {
        /**
         * CLEAR_TASK only takes effect with NEW_TASK; together they finish the activities in the
         * target's task, so `to` becomes its only activity and back from it leaves the task.
         */
        fun startActivityWithClearTask(
            from: Context, to: Class<out BaseActivity<*>>,
        ) {
            val intent = Intent(from, to)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
        }
    }

    /**
     * The observers are tied to this activity's lifecycle, so they stop when it is destroyed, but
     * every callback goes to view, which the caller may pass as another IBaseView.
     */
    fun setupObservers(viewModel: BaseViewModel, view: IBaseView) = with(viewModel) {
        this.mServerErrorLiveData.observe(this@BaseActivity) {
            view.showServerError()
        }
        this.mNetworkErrorLiveData.observe(this@BaseActivity) {
            view.showNetworkError()
        }
        this.mMessageLiveData.observe(this@BaseActivity) {
            view.onMessage(it)
        }
        this.mErrorMessageLiveData.observe(this@BaseActivity) {
            view.onErrorMessage(it)
        }
        // true shows the overlay and false hides it.
        this.mIsLoadingLiveDada.observe(this@BaseActivity) {
            if (it) view.showLoading()
            else view.dismissLoading()
        }
    }

    /**
     * One dialog instance is reused. Lost shows it unless it is already added, Available dismisses
     * it if added, and Unavailable and Losing change nothing. A status that comes while the
     * activity is stopped is handled once it is started again. Collection stops when
     * lifecycleScope is cancelled.
     */
    private fun networkStatus() {
        val networkStatusAlert = NetworkStatusDialog.Builder().build()
        connectivityObserver = NetworkConnectivityObserver(this)
        connectivityObserver!!.observe().onEach {
            // withStarted suspends until the lifecycle is at least STARTED, so showNow is not run
            // after the state is saved, where a fragment transaction would throw
            // IllegalStateException.
            lifecycle.withStarted {}
            when (it) {
                Status.Available -> {
                    // dismissNow commits synchronously, so isAdded is false straight away and a
                    // later Lost can show the same instance again.
                    if (networkStatusAlert.isAdded) networkStatusAlert.dismissNow()
                }

                Status.Unavailable -> {

                }

                Status.Losing -> {

                }

                Status.Lost -> {
                    if (!networkStatusAlert.isAdded) networkStatusAlert.showNow(
                        supportFragmentManager, NetworkStatusDialog::class.simpleName
                    )
                }
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Both error helpers only choose a string resource and pass it to onErrorMessage, which also
     * hides loading.
     */
    override fun showServerError() {
        dismissLoading()
        val msg = resources.getString(R.string.default_error_message)
        onErrorMessage(msg)
    }

    override fun showNetworkError() {
        dismissLoading()
        val msg = resources.getString(R.string.network_error_message)
        onErrorMessage(msg)
    }

    /**
     * The snackbar's own text is not shown. A custom layout holding the message is inserted at
     * index 0, the bar background is made transparent so only that layout is visible, and the bar
     * is moved to the top with a 90 px margin and 60 px padding, which are raw pixels rather than
     * dp.
     */
    override fun onErrorMessage(message: String) {
        dismissLoading()
        val parentLayout: View = findViewById(android.R.id.content)
        val errorSnackBar = Snackbar.make(
            parentLayout, message, Snackbar.LENGTH_LONG
        )
        val snackbarView = layoutInflater.inflate(
            R.layout.layout_error_snack_bar, null
        )
        val textMessage = snackbarView.findViewById<TextView>(R.id.tvBannerMessage)
        textMessage.text = message
        val layout = errorSnackBar.view as Snackbar.SnackbarLayout
        val params = layout.layoutParams as FrameLayout.LayoutParams
        layout.setPadding(0, 60, 0, 0)
        params.gravity = Gravity.TOP
        params.topMargin = 90
        errorSnackBar.view.layoutParams = params
        errorSnackBar.view.setBackgroundColor(Color.TRANSPARENT)
        layout.addView(snackbarView, 0)
        errorSnackBar.show()
    }

    /**
     * Restyles the default snackbar to a white background with centred black text of up to 4
     * lines.
     */
    override fun onMessage(message: String) {
        dismissLoading()
        val parentLayout: View = findViewById(android.R.id.content)
        val snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG)
        val view = snackbar.view
        view.setBackgroundColor(
            ContextCompat.getColor(
                this, android.R.color.white
            )
        )
        val textView =
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.maxLines = 4
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        snackbar.show()
    }

    /**
     * runOnUiThread lets callers change loading from any thread; on the main thread the block runs
     * at once.
     */
    override fun showLoading() {
        runOnUiThread {
            loadingProgressLayout?.let { it.visibility = View.VISIBLE }
        }
    }

    override fun dismissLoading() {
        runOnUiThread {
            loadingProgressLayout?.let { it.visibility = View.GONE }
        }
    }

    /**
     * The top back-stack entry's name is looked up as a fragment tag, so fragments must be added
     * with a tag equal to that name. Otherwise findFragmentByTag returns null and the default back
     * handling runs. A fragment that handles the press stops super, so it must pop itself if
     * needed.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragmentsCount = supportFragmentManager.backStackEntryCount
        if (fragmentsCount > 0) {
            val fragmentEntryName = supportFragmentManager
                .getBackStackEntryAt(fragmentsCount - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(fragmentEntryName)
            if (fragment is IBackPressedListener) fragment.onBackPressed()
            else super.onBackPressed()
        } else super.onBackPressed()
    }

    /**
     * The positive button opens this app's system details screen, built from a package: URI of
     * packageName, where the user can grant permissions. No negative button is set.
     */
    fun showDialogForPermission() {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.permission_is_required))
        builder.setMessage(getString(R.string.permission_required_description))
        builder.setPositiveButton(
            getString(R.string.change_settings)
        ) { _, _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri: Uri = Uri.fromParts(
                "package",
                this.packageName, null
            )
            intent.setData(uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
        }
        builder.create().show()
    }

}

/**
 * initPadding is captured once, so every inset dispatch adds to the original padding instead of
 * piling up. For example, top padding 16 with a status bar of 24 gives 40 on each dispatch, not 64
 * on the second one.
 */
fun View.applySystemBarsAndImeInsets() {
    val initPadding = Padding(paddingLeft, paddingTop, paddingRight, paddingBottom)

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insetsSystemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val insetsIme = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

        // While the keyboard is visible its bottom inset replaces the system-bar bottom, so
        // content sits above the keyboard.
        val bottomPadding = if (windowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            insetsIme.bottom
        } else {
            insetsSystemBars.bottom
        }

        view.setPadding(
            initPadding.l + insetsSystemBars.left,
            initPadding.t + insetsSystemBars.top,
            initPadding.r + insetsSystemBars.right,
            initPadding.b + bottomPadding
        )

        // Returning CONSUMED means child views of this view receive no insets.
        WindowInsetsCompat.CONSUMED
    }
}

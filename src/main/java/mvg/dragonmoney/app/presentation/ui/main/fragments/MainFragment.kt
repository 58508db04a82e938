/*
 * Runs the main loan screen: a single initMainPage request returns phrases and settings as one
 * map, and initializerMainPageObserver turns that map into amount and term bounds, step sizes and
 * presets before it configures both seek bars. Each seek bar position maps to an amount or term
 * through minimum plus progress times step, and the result goes into selectedAmount and
 * selectedTerm. When a drag ends or a preset is tapped, getLoanPercent is asked for the repayment
 * text. The Get money button copies the selection into the activity-shared CreateLoanViewModel,
 * whose isPhoneOrEmailActive value then picks the next screen. A notification count drives a
 * toolbar badge, and it is refetched on a fragment result or on a local "push" broadcast while the
 * fragment is resumed.
 */
package mvg.dragonmoney.app.presentation.ui.main.fragments

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.databinding.FragmentMainBinding
import mvg.dragonmoney.app.presentation.root.BaseActivity
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.auth.phone.PhoneFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.ActiveUserType
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.dialogs.UpdateAppDialog
import mvg.dragonmoney.app.presentation.ui.loans.MyLoansFragment
import mvg.dragonmoney.app.presentation.ui.notification.NotificationCenterFragment
import mvg.dragonmoney.app.presentation.ui.settings.SettingsFragment
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.EmailVerifyFrom
import mvg.dragonmoney.app.presentation.ui.settings.myEmail.MyEmailFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.UserProfileFragment
import mvg.dragonmoney.app.presentation.ui.userProfile.myInfo.MyInfoFragment
import mvg.dragonmoney.app.presentation.ui.cards.MyCardsFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.MainViewModel
import mvg.dragonmoney.app.shared.calculateDate
import mvg.dragonmoney.app.shared.calculateDateForServer
import mvg.dragonmoney.app.shared.convertToDecimalAmount
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setSingleOnClickListener
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setAmountOnText
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.core.setTermOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainFragment : BaseFragment<FragmentMainBinding>(R.layout.fragment_main) {

    companion object {
        /**
         * Stage name sent to updateStage when the Get money button is tapped.
         */
        const val STAGE_NAME = "get_loan_button"
        fun getInstance() = MainFragment()
    }

    /**
     * Scoped to this fragment; the loan view model below comes from sharedViewModel, so its
     * selected amount and term outlive this screen.
     */
    private val mainViewModel by viewModel<MainViewModel>()
    private val createLoanViewModel by sharedViewModel<CreateLoanViewModel>()

    /**
     * Created on the first notification count and then reused, so attach and detach always act on
     * the same badge instance.
     */
    private var badgeDrawable: BadgeDrawable? = null
    private var currencySymbol: String = ""
    /**
     * Lower and upper amount bounds; the amount seek bar range is measured in steps between them.
     */
    private var minAmount: Long = 0
    private var maxAmount: Long = 0
    private var percent: Float = 0f
    private var forText: String = ""
    private var daysText: String = ""
    private var untilText: String = ""
    private var yourReturnedText: String = ""
    private var termFormatText: String = ""
    private var minTerm: Int = 0
    private var maxTerm: Int = 0
    /**
     * Yellow uses the preset_button1 settings and red uses preset_button2; the red pair is also
     * the starting position of the calculator.
     */
    private var amountYellowButton: Long = 0
    private var termYellowButton: Int = 0
    private var amountRedButton: Long = 0
    private var termRedButton: Int = 0
    /**
     * Divisors in every progress conversion; a zero step would throw ArithmeticException in the
     * integer division.
     */
    private var stepProgressCalcAmount: Long = 0
    private var stepProgressCalcTerm: Int = 0
    private var freeDays = 0


    /**
     * Written only from seek bar positions by the update*Text methods, and read by the Get money
     * button and by percent requests.
     */
    internal var selectedAmount: Long = 0

    internal var selectedTerm: Int = 0

    /**
     * A denied notification permission makes the hosting BaseActivity show its permission dialog.
     */
    private val requestNotificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            if (!it) {
                (requireActivity() as BaseActivity<*>).showDialogForPermission()
            }
        }

    private val updateFlowResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                checkUpdate()
            }
        }

    /**
     * Re-requests the full page, so the settings are reloaded as well and submitAppSettings runs
     * again along with the texts.
     */
    override fun refreshPhrases() {
        initMainPage()
    }

    /**
     * Views are set up and observers attached before initMainPage and the other requests start, so
     * every response finds its handler in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initMainViewModel()
        initCreateLoanViewModel()
        initMainPage()
        checkUpdate()
        checkPermissions()
        updateBellCounter()
    }

    private fun checkPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions need no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun updateBellCounter() {
        // Any fragment that posts the "update_bell_counter" result to this fragment's manager
        // causes the badge count to be fetched again.
        setFragmentResultListener("update_bell_counter") { _, _ ->
            mainViewModel.getNotification()
        }
    }

    private fun checkUpdate() {}

    private fun initMainPage() {
        // Phrase keys and setting keys travel in one request, and the reply arrives as one map in
        // initializerMainPageObserver.
        mainViewModel.initMainPage(
            phrases = listOf(
                "get_a_loan",
                "customer_level",
                "set_loan_amount",
                "set_repayment_date",
                "days",
                "for",
                "you_return",
                "until",
                "get_money",
                "the_probability_of_getting_loan",
                "add_my_info",
                "my_info",
                "my_cards",
                "my_loans",
                "my_settings",
                "middle_line",
            ),
            settings = listOf(
                "min_amount",
                "max_amount",
                "percent",
                "min_term",
                "max_term",
                "preset_button1_amount",
                "preset_button1_term",
                "preset_button2_amount",
                "preset_button2_term",
                "currency_symbol",
                "percent_settings",
                "term_step",
                "amount_step",
            )
        )
    }

    private fun initMainViewModel() {
        setupObservers(mainViewModel)
        mainViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        mainViewModel.userFlow.observe(viewLifecycleOwner, userObserver)
        mainViewModel.initializerMainPageLiveData.observe(
            viewLifecycleOwner,
            initializerMainPageObserver
        )
        mainViewModel.notificationsLiveData.observe(viewLifecycleOwner, notificationsObserver)
        mainViewModel.updateAppLiveData.observe(viewLifecycleOwner, updateAppObserver)

        // Fire-and-forget requests; their results come back through the observers registered just
        // above.
        mainViewModel.getNotification()
        mainViewModel.sendFCMTokenToServer()
        mainViewModel.getUpdate()
    }

    private fun initCreateLoanViewModel() {
        setupObservers(createLoanViewModel)
        createLoanViewModel.isPhoneOrEmailActive.observe(
            viewLifecycleOwner,
            isPhoneOrEmailActiveObserver
        )
        createLoanViewModel.getProcessStages()
    }

    private fun initView() {
        // The notification item opens the notification center on the back stack; the support item
        // reads its URL without blocking the main thread.
        setupToolbar(binding.toolbarLayout, menuRes = R.menu.chat_menu, hideNavigationIcon = true, showNotificationItem = true, itemClickListener = { menuItem ->
            when (menuItem.itemId) {
                R.id.notification_center -> openFragment(NotificationCenterFragment.getInstance(), addToBackStack = true)
                R.id.actionSupport -> lifecycleScope.launch {
                    // With no support chat URL in the settings nothing opens.
                    val url = mainViewModel.getSettingSync("support_chat_url") ?: return@launch
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        })

        binding.myLoansButtonLayout.apply {
            buttonIcImageView.setImageResource(R.drawable.ic_my_loans)
            cardLayout.setSingleOnClickListener {
                openFragment(MyLoansFragment.getInstance(), addToBackStack = true)
            }
        }

        binding.myInfoButtonLayout.apply {
            buttonIcImageView.setImageResource(R.drawable.ic_my_data)
            cardLayout.setSingleOnClickListener {
                openFragment(UserProfileFragment.getInstance(), addToBackStack = true)
            }
        }

        // Amount is sent as a plain string, and the term is turned from a day count into the
        // server date format by calculateDateForServer before getUserData and updateStage run.
        binding.getMoneyButton.setSingleOnClickListener {
            createLoanViewModel.selectedAmount = selectedAmount.toString()
            createLoanViewModel.selectedTerm = calculateDateForServer(selectedTerm)
            createLoanViewModel.getUserData()
            createLoanViewModel.updateStage(STAGE_NAME)
        }

        binding.mySettingsButtonLayout.apply {
            buttonIcImageView.setImageResource(R.drawable.ic_settings)
            cardLayout.setSingleOnClickListener {
                openFragment(SettingsFragment.getInstance(), addToBackStack = true)
            }
        }

        binding.myCardsButtonLayout.apply {
            buttonIcImageView.setImageResource(R.drawable.ic_my_cards)
            cardLayout.setSingleOnClickListener {
                openFragment(MyCardsFragment.getInstance(), addToBackStack = true)
            }
        }

        binding.myLoansButtonLayout.buttonIcImageView.setImageResource(R.drawable.ic_my_loans)
    }

    /**
     * Converts the preset to step counts, for example min 1000, step 500 and preset 3000 give
     * progress (3000-1000)/500 = 4. A preset that is not on a step is truncated, while the percent
     * request still uses the raw preset values.
     */
    internal fun calculateByRedParam() {
        binding.loanCalculatorLayout.amountSeekBar.progress = ((amountRedButton - minAmount) / stepProgressCalcAmount).toInt()
        binding.loanCalculatorLayout.termSeekBar.progress = (termRedButton - minTerm) / stepProgressCalcTerm
        getPercentRequest(amountRedButton.toInt(), termRedButton)
    }

    /**
     * Each call observes a fresh LiveData from getLoanPercent, and the text uses termFormatText,
     * so the term label must be updated before the reply arrives.
     */
    private fun getPercentRequest(amount: Int, term: Int) {
        mainViewModel.getLoanPercent(amount, term).observe(viewLifecycleOwner) {
            binding.loanCalculatorLayout.calculatedResultTextView.text = "$yourReturnedText $currencySymbol${it.totalPercent.toLong().convertToDecimalAmount()} $untilText $termFormatText"
        }
    }

    internal fun calculateByYellowParam() {
        binding.loanCalculatorLayout.amountSeekBar.progress = ((amountYellowButton - minAmount) / stepProgressCalcAmount).toInt()
        binding.loanCalculatorLayout.termSeekBar.progress = (termYellowButton - minTerm) / stepProgressCalcTerm
        getPercentRequest(amountYellowButton.toInt(), termYellowButton)
    }

    /**
     * Listeners are attached before max is set, so any progress change caused by the new range
     * also updates the selected values.
     */
    private fun submitAppSettings() {
        binding.loanCalculatorLayout.apply {

            amountSeekBar.setOnSeekBarChangeListener(amountSeekBarListener)
            // Range is counted in steps, for example min 1000, max 10000 and step 500 give a max
            // of 18.
            amountSeekBar.max = ((maxAmount - minAmount) / stepProgressCalcAmount).toInt()

            termSeekBar.setOnSeekBarChangeListener(termSeekBarListener)
            termSeekBar.max = ((maxTerm - minTerm) / stepProgressCalcTerm)

            yellowButton.apply {
                text = buildString {
                    append("${amountYellowButton.convertToDecimalAmount()} $forText $termYellowButton $daysText")
                }
                setSingleOnClickListener { calculateByYellowParam() }
            }

            redButton.apply {
                text = buildString {
                    append("${amountRedButton.convertToDecimalAmount()} $forText $termRedButton $daysText")
                }
                setSingleOnClickListener { calculateByRedParam() }
            }

            // Starts the calculator at the red preset.
            calculateByRedParam()
            // A progress that did not change (e.g. a preset at the minimum) fires no listener, so
            // selectedAmount, selectedTerm and the labels are read from the bars here as well.
            updatedCalculatedAmountText()
            updateCalculatedTermText()
            // Percent is requested again for the values read back from the bars.
            getPercentRequest(selectedAmount.toInt(), selectedTerm)
        }
    }

    /**
     * For example min 1000, step 500 and progress 4 give 3000, shown after the currency symbol.
     */
    private fun updatedCalculatedAmountText() {
        binding.loanCalculatorLayout.apply {
            // Seek bar progress counts steps above the minimum value
            selectedAmount = minAmount + (amountSeekBar.progress * stepProgressCalcAmount)
            loanTotalSumTextView.text = "$currencySymbol ${selectedAmount.convertToDecimalAmount()}"
        }
    }

    /**
     * For example minTerm 7, step 1 and progress 23 give 30 days; calculateDate(30) is stored for
     * the repayment text.
     */
    private fun updateCalculatedTermText() {
        binding.loanCalculatorLayout.apply {
            val term = minTerm + (termSeekBar.progress * stepProgressCalcTerm)
            selectedTerm = term
            termFormatText = calculateDate(term)
            loanTotalTermTextView.text = "$term $daysText"
        }
    }

    /**
     * A count above zero attaches the badge to the notification menu item, and zero or less
     * detaches it.
     */
    private val notificationsObserver = Observer<Int> {
        if (badgeDrawable == null) {
            badgeDrawable = BadgeDrawable.create(requireContext()).apply {
                backgroundColor = Color.RED
                badgeTextColor = Color.WHITE
            }
        }


        // Null emissions leave the badge unchanged.
        it?.let {
            badgeDrawable?.number = it

            if (it > 0) {
                BadgeUtils.attachBadgeDrawable(badgeDrawable!!, binding.toolbarLayout.toolbarView, R.id.notification_center)
            } else {
                BadgeUtils.detachBadgeDrawable(badgeDrawable, binding.toolbarLayout.toolbarView, R.id.notification_center)
            }


        }


    }

    /**
     * Any emission opens the update dialog; the string payload is not used, and the class name
     * serves as the dialog tag.
     */
    private val updateAppObserver = Observer<String> {
        UpdateAppDialog().show(parentFragmentManager, UpdateAppDialog::class.simpleName)
    }

    /**
     * Phrases are applied from initializerMainPageObserver instead, so this observer does nothing.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> { _ -> }

    /**
     * The customer level panel is shown only when the user has a level; otherwise it keeps its
     * layout visibility.
     */
    private val userObserver = Observer<UserModel> {
        if (it?.customerLevel != null) {
            freeDays = it.freeDays ?: 0
            binding.loanCalculatorLayout.apply {
                costumerLvlLayout.visibility = View.VISIBLE
                customerLvlTextView.text = it.customerLevel!!.name
            }
        }
    }

    /**
     * Progress changes, including ones set by code, update the amount at once, but the network
     * request waits until the user lifts the finger, so dragging does not send one request per
     * step.
     */
    private val amountSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = updatedCalculatedAmountText()
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) { getPercentRequest(selectedAmount.toInt(), selectedTerm) }

    }

    /**
     * Same pattern as the amount listener, and it also refreshes termFormatText for the repayment
     * text.
     */
    private val termSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = updateCalculatedTermText()
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) { getPercentRequest(selectedAmount.toInt(), selectedTerm) }

    }

    /**
     * Receives the combined phrase and setting map and fills every calculator field before
     * submitAppSettings reads them.
     */
    private val initializerMainPageObserver = Observer<HashMap<String, String>> {
        binding.loanCalculatorLayout.apply {
            it.setPhraseOnText("get_a_loan", titleTextView)
            it.setPhraseOnText("set_repayment_date", setALoanTermTitleTextView)
            it.setPhraseOnText("customer_level", customerLvlTitleTextView)
            it.setPhraseOnText("set_loan_amount", setALoanTitleTextView)
            it.setPhraseOnText("set_repayment_date", setALoanTermTitleTextView)
        }
        binding.getMoneyButton.apply {
            it.setPhraseOnText("get_money", this)
        }
        binding.myInfoButtonLayout.apply {
            it.setPhraseOnText("my_info", buttonTextView)
        }
        binding.myLoansButtonLayout.apply {
            it.setPhraseOnText("my_loans", buttonTextView)
        }
        binding.mySettingsButtonLayout.apply {
            it.setPhraseOnText("my_settings", buttonTextView)
        }
        binding.myCardsButtonLayout.apply {
            it.setPhraseOnText("my_cards", buttonTextView)
        }

        forText = it.get("middle_line").orEmpty()
        daysText = it.get("days").orEmpty()
        untilText = it.get("until").orEmpty()
        yourReturnedText = it.get("you_return").orEmpty()
        minAmount = it.get("min_amount").convertToDecimalAmount()
        maxAmount = it.get("max_amount").convertToDecimalAmount()
        // Missing terms fall back to 0, while non-numeric values throw NumberFormatException from
        // toInt.
        minTerm = it.get("min_term")?.toInt() ?: 0
        maxTerm = it.get("max_term")?.toInt() ?: 0
        percent = it.get("percent")?.toFloat() ?: 0f
        amountYellowButton = it.get("preset_button1_amount").convertToDecimalAmount()
        termYellowButton = it.get("preset_button1_term")?.toInt() ?: 0
        amountRedButton = it.get("preset_button2_amount").convertToDecimalAmount()
        termRedButton = it.get("preset_button2_term")?.toInt() ?: 0
        currencySymbol = it.get("currency_symbol").orEmpty()

        // Amounts and steps come from the same map as the phrases, because initMainPage asks for
        // settings and phrases in one call. A missing step falls back to one.
        stepProgressCalcAmount = (it.get("amount_step") ?: "1").convertToDecimalAmount()
        // Unlike min_term and max_term, an absent term step defaults to one, so the seek bar
        // divisions do not divide by zero.
        stepProgressCalcTerm = (it.get("term_step") ?: "1").toInt()

        // The bound labels beneath the bars are filled straight from the map entries.
        it.setTermOnText("min_term", daysText, binding.loanCalculatorLayout.minTermTextView)
        it.setTermOnText("max_term", daysText, binding.loanCalculatorLayout.maxTermTextView)

        it.setAmountOnText("min_amount", binding.loanCalculatorLayout.minAmountTextView)
        it.setAmountOnText("max_amount", binding.loanCalculatorLayout.maxAmountTextView)

        // Runs last, because it needs all the bounds, steps, presets and texts assigned above.
        submitAppSettings()
    }

    /**
     * Picks the next screen for the Get money flow from the user's active contact type; null opens
     * nothing.
     */
    private val isPhoneOrEmailActiveObserver = Observer<ActiveUserType?> {
        when (it) {
            ActiveUserType.PHONE -> { openFragment(PhoneFragment.getInstance(), addToBackStack = true) }
            ActiveUserType.EMAIL -> { openFragment(MyEmailFragment.getInstance(EmailVerifyFrom.GET_MONEY), addToBackStack = true) }
            ActiveUserType.BOTH -> { openFragment(MyInfoFragment.getInstance(InfoFrom.GET_MONEY), addToBackStack = true) }
            ActiveUserType.NONE -> { openFragment(MyEmailFragment.getInstance(EmailVerifyFrom.GET_MONEY_NOT_ACTIVE), addToBackStack = true) }
            null -> {}
        }
    }

    /**
     * Only the "push" action refreshes the notification count.
     */
    private val localBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "push" -> mainViewModel.getNotification()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so pushes update the badge only
        // while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            localBroadcastReceiver,
            IntentFilter("push")
        )
    }

    /**
     * Must mirror the registration in onResume so the receiver is never left registered after the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            localBroadcastReceiver
        )
    }
}

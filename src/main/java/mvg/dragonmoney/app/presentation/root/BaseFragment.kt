/*
 * Base class for fragments that inflate a data-binding layout and send a view model's loading,
 * error and message signals to the hosting BaseActivity. onAttach stores the activity and
 * onCreateView fills binding. setupObservers and setupKeyboardVisibilityEvent use binding or
 * viewLifecycleOwner, so they can only run after the view exists. The IBaseView methods here all
 * forward to that same activity, so the fragment and its activity share one loading indicator.
 * onDestroyView dismisses that indicator and hides the keyboard, so neither outlives the view.
 */
package mvg.dragonmoney.app.presentation.root

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import java.util.HashMap
import mvg.dragonmoney.app.shared.KeyboardTriggerBehavior
import mvg.dragonmoney.app.shared.hideKeyboard

/**
 * layoutRes must be a data-binding layout, and VDB must be the binding class generated for it, or
 * the inflate cast fails.
 */
abstract class BaseFragment<VDB : ViewBinding>(private val layoutRes: Int) : Fragment(),
    IBaseView {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VDB
        protected set
    lateinit var baseActivity: BaseActivity<*>
    protected var phrasesBindCompleted = false

    abstract val phrasesObserver: Observer<HashMap<String, String>>

    override fun refreshPhrases() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.baseActivity = requireActivity() as BaseActivity<*>
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, layoutRes, container, false)
        return binding.root
    }

    protected fun setupKeyboardVisibilityEvent() {
        // Waits for the first layout pass before registering the keyboard observer, then removes
        // itself, so later layouts add no further observers.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    observeKeyboardVisibilityEvent().observe(viewLifecycleOwner) {
                        // When the keyboard closes, focus is taken from whichever view holds it,
                        // so no field stays focused without a keyboard.
                        if (it == KeyboardTriggerBehavior.Status.CLOSED) {
                            binding.root.findFocus()?.clearFocus()
                        }
                    }
                    binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    private fun observeKeyboardVisibilityEvent() =
        KeyboardTriggerBehavior(baseActivity)

    fun setupObservers(viewModel: BaseViewModel) = with(viewModel) {
        mServerErrorLiveData.observe(viewLifecycleOwner) {
            baseActivity.showServerError()
        }

        mNetworkErrorLiveData.observe(viewLifecycleOwner) {
            baseActivity.showNetworkError()
        }

        mMessageLiveData.observe(viewLifecycleOwner) {
            baseActivity.onMessage(it)
        }

        mErrorMessageLiveData.observe(viewLifecycleOwner) {
            baseActivity.onErrorMessage(it)
        }

        mIsLoadingLiveDada.observe(viewLifecycleOwner) {
            // Any value other than true, including null, dismisses the indicator.
            when (it) {
                true -> baseActivity.showLoading()
                else -> baseActivity.dismissLoading()
            }
        }
    }


    override fun showLoading() {
        baseActivity.showLoading()
    }

    override fun dismissLoading() {
        baseActivity.dismissLoading()
    }

    override fun showServerError() {
        baseActivity.showServerError()
    }

    override fun showNetworkError() {
        baseActivity.showNetworkError()
    }

    override fun onMessage(message: String) {
        baseActivity.onMessage(message)
    }

    override fun onErrorMessage(message: String) {
        baseActivity.onErrorMessage(message)
    }

    fun closeFragment(count: Int = 1) {
        // Pops one back-stack entry per loop pass: a count of 2 pops two entries, and a count of 0
        // or less pops none.
        for (i in 0 until count) {
            baseActivity.supportFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissLoading()
        hideKeyboard()
    }
}

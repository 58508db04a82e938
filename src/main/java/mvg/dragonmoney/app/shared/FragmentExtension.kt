package mvg.dragonmoney.app.shared

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import mvg.dragonmoney.app.R

enum class FragmentAnimationType {
    FADE
}

/**
 * Tag and back-stack name are the fragment's simple class name, which BaseActivity and the
 * screens look fragments up by.
 */
fun FragmentActivity.openFragment(
    fragment: Fragment,
    addToBackStack: Boolean = true,
    animType: FragmentAnimationType? = null
) {
    supportFragmentManager.openFragment(fragment, addToBackStack, false, animType)
}

/**
 * The new screen is added over the current one, which stays alive but hidden until Back; with
 * isReplace or reload it replaces the screens in the container instead. backShow, needAuth and
 * isTransparent change nothing here.
 */
fun Fragment.openFragment(
    fragment: Fragment,
    addToBackStack: Boolean = true,
    backShow: Boolean = true,
    needAuth: Boolean = false,
    isReplace: Boolean = false,
    isTransparent: Boolean = false,
    reload: Boolean = false,
    animType: FragmentAnimationType? = null
) {
    requireActivity().supportFragmentManager
        .openFragment(fragment, addToBackStack, isReplace || reload, animType)
}

private fun FragmentManager.openFragment(
    fragment: Fragment,
    addToBackStack: Boolean,
    replace: Boolean,
    animType: FragmentAnimationType?
) {
    val tag = fragment::class.java.simpleName
    // A pop requested just before (closeFragment) runs first, so the screen hidden is the one left on top.
    executePendingTransactions()
    beginTransaction().apply {
        if (animType == FragmentAnimationType.FADE) {
            setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out
            )
        }
        if (replace) {
            replace(R.id.fragmentContainer, fragment, tag)
        } else {
            findFragmentById(R.id.fragmentContainer)?.let { hide(it) }
            add(R.id.fragmentContainer, fragment, tag)
        }
        if (addToBackStack) addToBackStack(tag)
        commit()
    }
}

/**
 * Uses the activity's window token, so it also works while the fragment's view is being
 * destroyed.
 */
fun Fragment.hideKeyboard() {
    val activity = activity ?: return
    val inputMethodManager =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
}

/*
 * Provides view helpers for fragments: a toolbar configurator, a debounced click listener, and
 * small toggles for enabling, disabling and formatting views. setupToolbar applies every setting
 * inside toolbar.post, so the changes land after the current message is handled, not when the
 * function returns. setSingleOnClickListener relies on forWhileDisable to switch the view off for
 * 500 ms after each click, which blocks quick repeat taps.
 */
package mvg.dragonmoney.app.shared

import android.text.InputType
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.LayoutToolbarBinding

fun Fragment.setupToolbar(
    toolbarLayout: LayoutToolbarBinding,
    titleText: String? = null,
    titleTextClickListener: (() -> Unit)? = null,
    spanned: Spanned? = null,
    menuRes: Int? = null,
    hideNavigationIcon: Boolean = false,
    showShortLogoIcon: Boolean = false,
    showLongLogoIcon: Boolean = false,
    itemClickListener: ((MenuItem) -> Unit)? = null,
    showRightButton: Boolean = false,
    rightButtonText: String? = null,
    rightButtonClickListener: (() -> Unit)? = null,
    showNotificationItem: Boolean = false,
    showLanguageGroup: Boolean = false
): Toolbar {
    return toolbarLayout.toolbarView.also { toolbar ->
        toolbar.post {
            toolbarLayout.spinnerView.isVisible = showLanguageGroup
            toolbarLayout.localizationIconImageView.isVisible = showLanguageGroup

            // When hideNavigationIcon is false, this listener is replaced a few steps below by one
            // that calls onBackPressed.
            toolbarLayout.titleAndButtonTextView.setSingleOnClickListener { titleTextClickListener?.invoke() }

            if (!hideNavigationIcon) {
                // Spanned text takes precedence over titleText; when both are null the title is
                // empty.
                toolbarLayout.titleAndButtonTextView.text = spanned ?: titleText ?: ""
                toolbarLayout.titleAndButtonTextView.setSingleOnClickListener { activity?.onBackPressed() }
            } else {
                toolbarLayout.titleAndButtonTextView.isVisible = false
            }

            toolbarLayout.shortLogoImageView.isVisible = showShortLogoIcon
            toolbarLayout.longLogoImageView.isVisible = showLongLogoIcon

            toolbarLayout.rightTextButton.text = rightButtonText
            toolbarLayout.rightTextButton.isVisible = showRightButton
            toolbarLayout.rightTextButton.setSingleOnClickListener { rightButtonClickListener?.invoke() }
            menuRes?.also { menuRes ->
                toolbar.inflateMenu(menuRes)
                //setup notification icon visibility
                if (menuRes == R.menu.chat_menu) {
                    // Only the chat menu has its notification_center item toggled; other menus
                    // keep their items as inflated.
                    toolbarLayout.toolbarView.menu.findItem(R.id.notification_center).isVisible =
                        showNotificationItem
                }
                toolbar.setOnMenuItemClickListener { item ->
                    itemClickListener?.invoke(item)
                    // Returning true marks every menu click as handled, even when
                    // itemClickListener is null.
                    true
                }
            }
        }
    }
}

fun View.setSingleOnClickListener(onClick: (v: View) -> Unit) {
    setOnClickListener {
        forWhileDisable()
        onClick(it)
    }
}

fun View.forWhileDisable() {
    // The launch returns at once, so onClick still runs in the same click while the re-enable
    // waits 500 ms on the main dispatcher.
    CoroutineScope(Dispatchers.Main).launch {
        isEnabled = false
        delay(500)
        isEnabled = true
    }
}

fun EditText.disableEditing() {
    isFocusableInTouchMode = false
    // TYPE_NULL tells input methods there is no editable text, so no soft keyboard is offered.
    inputType = InputType.TYPE_NULL
}

/**
 * Only alpha, clickability and focusability change; isEnabled is left as it was, and enableContent
 * reverses exactly these three.
 */
fun View.disableContent() {
    alpha = 0.5f
    isClickable = false
    isFocusable = false
}

fun View.enableContent() {
    alpha = 1.0f
    isClickable = true
    isFocusable = true
}

/**
 * For example, ("1 500", "USD") gives "1 500 USD", a null string gives "0 USD", and a null symbol
 * leaves a trailing space.
 */
fun TextView.setTextWithSymbol(string: String?, symbol: String?) {
    text = String.format(
        "%s %s",
        string ?: "0",
        symbol ?: ""
    )
}

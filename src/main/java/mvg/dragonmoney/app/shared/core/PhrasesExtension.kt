package mvg.dragonmoney.app.shared.core

import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import mvg.dragonmoney.app.shared.convertToDecimalAmount

/**
 * Each helper leaves the view unchanged when the map lacks the key: one view model can feed
 * several screens, and a map requested by one screen reaches the others too.
 */
fun Map<String, String>.setPhraseOnText(key: String, view: TextView) {
    this[key]?.let { view.text = it }
}

/**
 * The argument follows the phrase after a space, e.g. the address a code was sent to.
 */
fun Map<String, String>.setPhraseOnText(key: String, view: TextView, arg: String?) {
    this[key]?.let { view.text = if (arg == null) it else "$it $arg" }
}

fun TextView.setPhraseOnText(phrases: Map<String, String>, key: String) =
    phrases.setPhraseOnText(key, this)

fun Map<String, String>.setPhraseOnHint(key: String, layout: TextInputLayout) {
    this[key]?.let { layout.hint = it }
}

fun TextInputLayout.setPhraseOnHint(phrases: Map<String, String>, key: String) =
    phrases.setPhraseOnHint(key, this)

/**
 * Shows the term setting followed by the days word, e.g. "30 days".
 */
fun Map<String, String>.setTermOnText(key: String, daysText: String, view: TextView) {
    this[key]?.let { view.text = "$it $daysText" }
}

/**
 * Shows the amount setting with grouped thousands, e.g. "10 000".
 */
fun Map<String, String>.setAmountOnText(key: String, view: TextView) {
    this[key]?.let { view.text = it.convertToDecimalAmount().convertToDecimalAmount() }
}

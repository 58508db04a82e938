package mvg.dragonmoney.app.shared

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.showError(message: String?) {
    error = message
}

fun TextInputLayout.hideError() {
    error = null
}

package mvg.dragonmoney.app.presentation.root

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Padding is captured once so repeated inset passes add to the original values and do not
 * accumulate. The bottom uses the IME height while the keyboard is shown. Consuming the insets
 * leaves none for children.
 */
fun View.applySystemBarsAndImeInsets() {
    val initPadding = Padding(paddingLeft, paddingTop, paddingRight, paddingBottom)

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insetsSystemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val insetsIme = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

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

        WindowInsetsCompat.CONSUMED
    }
}

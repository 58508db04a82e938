package mvg.dragonmoney.app.shared.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A full-screen overlay with a centred spinner; it takes the touches meant for the screen below
 * while shown. It starts hidden.
 */
class ProgressLoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.parseColor("#66000000"))
        isClickable = true
        isFocusable = true
        visibility = GONE
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}

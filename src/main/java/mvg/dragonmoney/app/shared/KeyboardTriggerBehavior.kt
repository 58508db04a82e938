package mvg.dragonmoney.app.shared

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData

/**
 * Tells when the soft keyboard opens or closes, from the window insets of the activity's content
 * view; the state found at the first layout is only remembered. It listens only while observed.
 */
class KeyboardTriggerBehavior(activity: Activity) : LiveData<KeyboardTriggerBehavior.Status>() {

    enum class Status { OPEN, CLOSED }

    private val contentView: View = activity.findViewById(android.R.id.content)
    private var lastStatus: Status? = null

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val insets = ViewCompat.getRootWindowInsets(contentView) ?: return@OnGlobalLayoutListener
        val status = if (insets.isVisible(WindowInsetsCompat.Type.ime())) Status.OPEN else Status.CLOSED
        if (lastStatus != null && lastStatus != status) value = status
        lastStatus = status
    }

    override fun onActive() {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onInactive() {
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }
}

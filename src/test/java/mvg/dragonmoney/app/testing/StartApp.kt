package mvg.dragonmoney.app.testing

import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not part of the test suite: the name does not end in Test):
 * starts the app under Robolectric against the replacement backend through the launcher intent
 * and prints the screen it reached.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val activity = launch()
        var screen: String? = null
        waitUntil(what = "the first screen") {
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            val next = shadowOf(activity).peekNextStartedActivity()?.component?.className
            screen = when {
                next == MainActivity::class.java.name -> "MainActivity"
                fragment != null -> "AuthActivity / ${fragment.javaClass.simpleName}"
                else -> null
            }
            screen != null
        }
        println("[start] backend ${server.baseUrl}; the app reached: $screen")
    }
}

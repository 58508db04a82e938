package mvg.dragonmoney.app.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.auth.AuthActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Base of the app's Robolectric tests: the replacement backend (stubs/server) runs once per JVM and
 * the app is pointed at it (system property api.base.url) before the application starts; Koin is
 * stopped after each test, since every test's App starts it again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private var started: StubServer? = null

        val server: StubServer
            get() = started ?: StubServer().start().also {
                started = it
                System.setProperty("api.base.url", it.baseUrl)
            }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }

    @After
    fun stopDependencyInjection() {
        stopKoin()
        // FileProvider keeps each authority's roots in a static cache, but every test has its own data directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Runs the main looper (moving its clock on) and waits for the app's IO threads until [condition] holds. */
    fun waitUntil(timeoutMillis: Long = 10_000, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper and the app's IO threads for [millis], for a step whose effect is that nothing happens. */
    fun settle(millis: Long = 1_000) {
        val end = System.currentTimeMillis() + millis
        waitUntil(what = "the app to settle") { System.currentTimeMillis() > end }
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER intent through AuthActivity. */
    fun launch(): AuthActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), AuthActivity::class.java.name)
        return Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
    }

    /** Waits for [from] to start an activity of [type] and starts it the way the system would. */
    fun <T : Activity> nextActivity(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitUntil(what = "start of ${type.simpleName}") {
            intent = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == type.name } ?: intent
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits until the screen on top of [activity]'s fragment container is a [T] with its view. */
    inline fun <reified T : Fragment> screen(activity: FragmentActivity): T {
        var found: T? = null
        waitUntil(what = T::class.java.simpleName) {
            found = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                ?.takeIf { it is T && it.view != null } as T?
            found != null
        }
        return found!!
    }
}

/*
 * Exercises BaseViewModel and the shared view helpers under Robolectric, with the main looper
 * advanced by hand. The error tests record every LiveData emission into one list in arrival order,
 * so each assertion checks which error fires and that the loading flag brackets it. The timer test
 * moves time through the seconds helper. The phrase test first launches the app, so phrases are
 * cached before a fresh view model asks for them.
 */
package mvg.dragonmoney.app.presentation.root

import android.graphics.BlendModeColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.SignUpFragment
import mvg.dragonmoney.app.shared.color
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.dp
import mvg.dragonmoney.app.shared.tintDrawable
import mvg.dragonmoney.app.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.time.Duration

/** The rules every screen rests on: execute's error paths, the resend timer, phrases, the tint and dp helpers. */
class BaseViewModelTest : AppTest() {

    /**
     * Subscribes to the loading, server-error and network-error streams and appends one label per
     * emission to a single list, which keeps the order across all three streams, e.g. loading
     * true, then an error, then loading false.
     */
    private fun recordEvents(viewModel: BaseViewModel) = mutableListOf<String>().also { events ->
        viewModel.mIsLoadingLiveDada.observeForever { events += "loading $it" }
        viewModel.mServerErrorLiveData.observeForever { events += "server error" }
        viewModel.mNetworkErrorLiveData.observeForever { events += "network error" }
    }

    /**
     * Advances the paused main looper's clock in count steps of one second each, running whatever
     * is due at every step; seconds(30) moves the clock by 30 s.
     */
    private fun seconds(count: Int) =
        repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    @Test
    fun unreachableServerShowsTheNetworkErrorOnceForAllObservingScreens() {
        val viewModel = BaseViewModel()
        val events = recordEvents(viewModel)
        var secondScreenBanners = 0
        // A second observer on the same stream, registered after the recording one; the test
        // demands that it receives nothing, so the error reaches just one observer.
        viewModel.mNetworkErrorLiveData.observeForever { secondScreenBanners++ }
        viewModel.execute { throw ConnectException("Connection refused") }
        // Three entries are expected: the loading flag on, the error, then the loading flag off.
        waitUntil { events.size == 3 }
        assertEquals(listOf("loading true", "network error", "loading false"), events)
        assertEquals(0, secondScreenBanners)
    }

    @Test
    fun timeoutShowsTheServerErrorNotTheNetworkError() {
        val viewModel = BaseViewModel()
        val events = recordEvents(viewModel)
        // A read timeout must be reported as a server error, unlike the refused connection in the
        // test above.
        viewModel.execute { throw SocketTimeoutException("timeout") }
        waitUntil { events.size == 3 }
        assertEquals(listOf("loading true", "server error", "loading false"), events)
    }

    @Test
    fun resendTimerCountsDownAndRestartsFromFull() {
        val viewModel = BaseViewModel()
        viewModel.startTimer()
        assertEquals(true, viewModel.timerLiveData.value)
        assertEquals("01:00", viewModel.timerTextLiveData.value)
        // Thirty one-second ticks take the text from 01:00 to 00:30.
        seconds(30)
        assertEquals("00:30", viewModel.timerTextLiveData.value)

        // Restarting mid-count resets to a full minute: 59 s later one second remains, whereas the
        // old countdown, with 30 s left, would have ended well before that.
        viewModel.startTimer()
        seconds(59)
        assertEquals(true, viewModel.timerLiveData.value)
        assertEquals("00:01", viewModel.timerTextLiveData.value)
        seconds(1)
        assertEquals(false, viewModel.timerLiveData.value)
    }

    /** The shared view helpers: a colour resource tints with its colour; dp grows with the density. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun tintTakesTheResourceColourAndDpGrowsWithDensity() {
        val context = RuntimeEnvironment.getApplication()
        // The shape's tint filter, which its draw applies.
        val tint = GradientDrawable::class.java.getDeclaredField("mBlendModeColorFilter").apply { isAccessible = true }
        // Both the Context and the View extension are checked; each result must be a
        // GradientDrawable, or the reflective Field.get throws.
        val tinted = listOf(context.tintDrawable(R.drawable.ic_profile_tick, R.color.accent), View(context).tintDrawable(R.drawable.ic_profile_tick, R.color.accent))
        tinted.forEach { assertEquals(context.color(R.color.accent), (tint.get(it) as BlendModeColorFilter).color) }
        // xhdpi means a density of 2, so 10 dp becomes 20 px.
        assertEquals(20, 10.dp)
    }

    @Test
    fun phrasesAskedBeforeObservingArriveAndAbsentKeysLeaveTextsAlone() {
        // Reaching the sign-up screen means the phrases are already cached before the new view
        // model asks for them.
        val activity = launch()
        waitUntil(what = "sign-up screen with cached phrases") {
            activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is SignUpFragment
        }
        val viewModel = BaseViewModel()
        // One key that exists and one that does not, so a missing key must simply yield no map
        // entry.
        viewModel.getPhrases(listOf("submit", "no_such_phrase"))
        waitUntil(what = "phrase map") { viewModel.phrasesFlow.value != null }

        var phrases: HashMap<String, String>? = null
        // LiveData hands a new observer its current value at once, so phrases is filled before the
        // next line runs.
        viewModel.phrasesFlow.observeForever { phrases = it }
        assertNotNull(phrases!!["submit"])
        assertNull(phrases!!["no_such_phrase"])

        val button = TextView(activity).apply { text = "before" }
        val title = TextView(activity).apply { text = "before" }
        phrases!!.setPhraseOnText("submit", button)
        // A key absent from the map must leave the view's existing text unchanged.
        phrases!!.setPhraseOnText("no_such_phrase", title)
        assertEquals(phrases!!["submit"], button.text.toString())
        assertEquals("before", title.text.toString())
    }
}

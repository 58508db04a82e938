package mvg.dragonmoney.app.presentation.main

import android.view.View
import androidx.fragment.app.Fragment
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.ui.main.MainActivity
import mvg.dragonmoney.app.presentation.ui.main.fragments.MainFragment
import mvg.dragonmoney.app.shared.DataStoreUtils
import mvg.dragonmoney.app.testing.AppTest

/**
 * Starts the app signed in: an account made on the replacement backend, its token stored as the
 * app's user state, then the launcher route through AuthActivity to MainActivity's home page.
 */
abstract class MainScreenTest : AppTest() {

    lateinit var token: String
    lateinit var account: String

    fun startSignedIn(
        emailOrPhone: String = "user-${UUID.randomUUID()}@example.com",
        existingToken: String? = null
    ): MainActivity {
        account = emailOrPhone
        token = existingToken ?: server.createAccount(emailOrPhone, "Secret123")
        runBlocking { DataStoreUtils.setUserState(UserState.Logged(token)) }
        val main = nextActivity(launch(), MainActivity::class.java)
        waitUntil(what = "the home page texts") {
            home(main)?.view?.findViewById<android.widget.TextView>(R.id.getMoneyButton)?.text?.isNotEmpty() == true
        }
        return main
    }

    fun home(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment?

    /** The screen on top of the container. */
    fun top(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    fun <T : View> MainActivity.view(id: Int): T = top(this)!!.requireView().findViewById(id)

    /** A call to the backend as this account, e.g. to prepare or read its state. */
    fun api(method: String, path: String, body: String? = null): String {
        val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Authorization", token)
        connection.setRequestProperty("Content-Type", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
            .bufferedReader().readText()
    }
}

/*
 * logIn registers a callback on the LoginManager singleton, tied to this instance's
 * CallbackManager, and then starts a login that asks for the email and public_profile read
 * permissions. When the login returns, the callback turns a success into a
 * FacebookAuthRequestModel holding the token string and passes null in every other case.
 */
package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth

import android.util.Log
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import mvg.dragonmoney.app.data.models.http.FacebookAuthRequestModel

/**
 * Runs Facebook login for a fragment and reports the access token, or null when the login is
 * cancelled or fails.
 */
class AuthFacebook {

    /**
     * Each AuthFacebook has one manager, and every logIn on the same instance sends its result
     * through it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    fun logIn(fragment: Fragment, result: (FacebookAuthRequestModel?) -> Unit) {
        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                result(FacebookAuthRequestModel(loginResult.accessToken.token))
            }

            override fun onCancel() {
                result(null)
            }

            override fun onError(error: FacebookException) {
                // The error message goes only to the debug log, so the caller gets the same null
                // it gets for a cancel.
                Log.d("AuthFacebook", "${error.message}")
                result(null)
            }
        })
        loginManager.logInWithReadPermissions(fragment, callbackManager, listOf("email", "public_profile"))
    }
}

// Stand-in for the Facebook login SDK's LoginManager and LoginResult (see com/facebook/FacebookSdk.kt).
package com.facebook.login

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.standin.accounts.AccountPickerActivity
import android.content.Intent

class LoginResult(val accessToken: AccessToken)

internal class LoginCallbackManager : CallbackManager {
    var callback: FacebookCallback<LoginResult>? = null
}

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as LoginCallbackManager).callback = callback
    }

    /**
     * The permissions argument is ignored, whereas the SDK asks the user to grant those read
     * permissions. Any unsuccessful result reports onCancel here; onError is never called.
     */
    fun logInWithReadPermissions(fragment: Fragment, callbackManager: CallbackManager, permissions: Collection<String>) {
        val registry = fragment.requireActivity().activityResultRegistry
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = registry.register(KEY, ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            val callback = (callbackManager as LoginCallbackManager).callback
            val email = result.data?.getStringExtra(AccountPickerActivity.EXTRA_EMAIL)
            if (result.resultCode == Activity.RESULT_OK && email != null) {
                callback?.onSuccess(LoginResult(AccessToken("facebook:$email")))
            } else {
                callback?.onCancel()
            }
        }
        launcher.launch(AccountPickerActivity.intent(fragment.requireContext(), "Facebook"))
    }

    companion object {
        private const val KEY = "facebook_login"
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

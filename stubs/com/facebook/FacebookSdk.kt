// Stand-in for the Facebook login SDK entry points (com.facebook:facebook-login), with only the
// members AuthFacebook calls. Logging in opens the stand-in account screen; the access token is
// "facebook:" + the e-mail typed there, which the replacement backend accepts as that e-mail's
// Facebook account. Leaving the screen without an e-mail reports a cancelled login.
package com.facebook

open class FacebookException(message: String? = null) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    object Factory {
        @JvmStatic
        fun create(): CallbackManager = com.facebook.login.LoginCallbackManager()
    }
}

class AccessToken(val token: String)

/*
 * Runs Google sign-in for a fragment and reports the outcome through the accountResult callback.
 * Building the object reads the context, builds options that ask for email and an ID token for the
 * server client ID, creates the client and registers the result launcher, in that order. signIn
 * then signs out and launches the Google intent. The launcher passes the returned task to
 * handleSignInResult, which calls accountResult with a request model or with null.
 */
package mvg.dragonmoney.app.presentation.ui.auth.sign_in_up.social_media_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.GoogleAuthRequestModel

class OAuthGoogle(
    fragment: Fragment,
    private val accountResult: (GoogleAuthRequestModel?) -> Unit
) {

    /**
     * Declared first because the initializers below read mContext, and Kotlin runs them in
     * declaration order; requireContext also means the fragment must already be attached.
     */
    private val mContext: Context = fragment.requireContext()
    private val gso = getGoogleSignInOptions()
    /**
     * Needs gso to be built already, so it must stay after that line.
     */
    private var mGoogleSignInClient = getGoogleSignInClient()
    /**
     * Registering here means the object must be created before the fragment reaches STARTED, since
     * the activity-result API rejects later registrations.
     */
    private var signInActivityResult = getActivityResult(fragment)

    //start google auth
    fun signIn() {
        // Signing out first clears any cached account so the account chooser shows again; the
        // complete listener runs on success or failure, so the intent opens either way.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            openSignInIntent()
        }
    }

    //open native google auth intent
    private fun openSignInIntent() {
        Log.d("openSignInIntent", "ok")
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        signInActivityResult.launch(signInIntent)
    }

    //create google intent result for auth
    private fun getActivityResult(fragment: Fragment): ActivityResultLauncher<Intent> {
        return fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result?.data
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            } else accountResult(null)
        }
    }

    private fun getGoogleSignInClient(): GoogleSignInClient {
        return GoogleSignIn.getClient(mContext, gso)
    }

    //create google auth options based on server client id
    private fun getGoogleSignInOptions(): GoogleSignInOptions {
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(mContext.getString(R.string.google_server_client_id))
            .build()
    }

    //handle google auth result and pass the id token (or null on failure) to accountResult
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {

        try {
            val account = completedTask.getResult(ApiException::class.java)
            // A missing account or ID token becomes an ApiException, so it takes the same catch
            // path as API failures and reports null.
            val idToken = account?.idToken ?: throw ApiException(Status.RESULT_INTERNAL_ERROR)
            Log.d("handleSignInResult", "id token received")
            accountResult(GoogleAuthRequestModel(idToken))
        } catch (e: ApiException) {
            accountResult(null)
            e.printStackTrace()
            Log.d("handleSignInResult", "${Unit}")
        }
    }

}

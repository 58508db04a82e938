// Stand-in (not a real service): the account screen that the Google Sign-In and Facebook login
// stand-ins open. The user types an e-mail; the result carries it back to the stand-in, which turns
// it into the token the replacement backend accepts for that e-mail's account.
package com.standin.accounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class AccountPickerActivity : Activity() {

    lateinit var emailInput: EditText
    lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = intent.getStringExtra(EXTRA_PROVIDER).orEmpty()
        emailInput = EditText(this).apply {
            hint = "E-mail"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        continueButton = Button(this).apply {
            text = "Continue"
            setOnClickListener { finishWithEmail(emailInput.text.toString().trim()) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(this@AccountPickerActivity).apply { text = "Sign in with $provider (stand-in)" })
            addView(emailInput)
            addView(continueButton)
        })
    }

    private fun finishWithEmail(email: String) {
        if (email.isEmpty()) {
            emailInput.error = "E-mail"
            return
        }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_EMAIL, email))
        finish()
    }

    companion object {
        const val EXTRA_PROVIDER = "provider"
        const val EXTRA_EMAIL = "email"

        fun intent(context: Context, provider: String): Intent =
            Intent(context, AccountPickerActivity::class.java).putExtra(EXTRA_PROVIDER, provider)
    }
}

/*
 * Replacement for the app's server, for the tests and the local start: the calls of AuthApi
 * (account lookup, sign-up and its code, sign-in, password reset, Google/Facebook sign-in with the
 * stand-ins' tokens, phone and e-mail codes, password change) and UserApi.logOut.
 * Errors are 400 with phrase keys under the fields each of the app's error models reads.
 */
package stubserver

internal val authRoutes = listOf(
    Route("POST", "api/auth/check-user/", false, ::checkUser),
    Route("POST", "api/auth/sign-in/", false, ::signIn),
    Route("POST", "api/auth/sign-up/", false, ::signUp),
    Route("POST", "api/auth/sign-up/verify/", false, ::activateUser),
    Route("POST", "api/auth/password/reset/", false, ::resetPassword),
    Route("GET", "api/auth/password/reset/verify/", false, ::verifyResetPassword),
    Route("POST", "api/auth/password/reset/confirm/", false, ::enterNewPassword),
    Route("POST", "api/auth/google/", false) { socialSignIn(it, "google:") },
    Route("POST", "api/auth/facebook/", false) { socialSignIn(it, "facebook:") },
    Route("POST", "api/auth/phone/send-code/", true, ::activatePhoneNumber),
    Route("POST", "api/auth/phone/verify/", true, ::verifyPhoneNumber),
    Route("POST", "api/auth/email/change/", true, ::changeEmail),
    Route("POST", "api/auth/email/verify/", true, ::changedEmailVerify),
    Route("POST", "api/auth/password/change/", true, ::changePassword),
    Route("POST", "api/auth/logout/", true, ::logOut),
)

/** {auth_type, email|phone} -> {exists}: whether a confirmed account has that e-mail or phone. */
private fun checkUser(call: Call): Reply {
    val body = call.json()
    val type = body.text("auth_type")
    val value = body.text(if (type == "email") "email" else "phone")
    val address = normalAddress(value, type) ?: fieldError("detail", addressError(value, type))
    return ok(obj("exists" to (call.store.verifiedHolder(address) != null)))
}

private fun signIn(call: Call): Reply {
    val body = call.json()
    val errors = Errors()
    val address = errors.address("email_or_phone", body.text("email_or_phone"), body.text("type"))
    val password = body.text("password")
    if (password.isNullOrEmpty()) errors.add("password", REQUIRED)
    errors.check()
    val store = call.store
    val account = store.verifiedHolder(address!!)
        ?: fieldError("email_or_phone", if (store.unconfirmedHolder(address) != null) "account_not_verified" else "account_not_found")
    if (account.password != password) fieldError("password", "wrong_password")
    return ok(obj("token" to store.newToken(account), "user" to call.userJson(account)))
}

/**
 * Makes an unconfirmed account and sends it a code. A repeat for an e-mail or phone that is waiting
 * for its code is how the app resends the code: for an unconfirmed sign-up it takes the new
 * password and sends a new code; for one changed in the caller's profile it only sends a new code.
 */
private fun signUp(call: Call): Reply {
    val body = call.json()
    val type = body.text("type")
    val errors = Errors()
    val address = errors.address("email_or_phone", body.text("email_or_phone"), type)
    val store = call.store
    val changed = call.account?.takeIf {
        address != null && it.flag("is_active") && store.holds(it, address) && store.verifiedHolder(address) != it
    }
    if (changed != null) {
        store.issueCode(address!!)
        return ok(obj("user" to call.userJson(changed), "type" to type, "token" to call.token))
    }
    val password = errors.password("password1", body.text("password1"))
    if (password != null && body.text("password2") != password) errors.add("password2", "passwords_do_not_match")
    errors.check()
    if (store.verifiedHolder(address!!) != null) fieldError("email_or_phone", "account_already_exists")
    val account = store.unconfirmedHolder(address) ?: store.newAccount().also { it.set(type!!, address) }
    account.password = password
    store.issueCode(address)
    return ok(obj("user" to call.userJson(account), "type" to type, "token" to store.newToken(account)))
}

/** Confirms a sign-up (or, authorised, a phone changed in the profile) with its code. */
private fun activateUser(call: Call): Reply {
    val body = call.json()
    val type = body.text("type")
    val address = normalAddress(body.text("email_or_phone"), type)
        ?: fieldError("non_field_errors", addressError(body.text("email_or_phone"), type))
    if (body.text("code").isNullOrBlank()) fieldError("code", REQUIRED)
    val store = call.store
    val account = call.account?.takeIf { store.holds(it, address) } ?: store.unconfirmedHolder(address)
        ?: fieldError("non_field_errors", "account_not_found")
    if (store.verifiedHolder(address)?.let { it != account } == true) fieldError("code", if (type == "email") "email_already_used" else "phone_already_used")
    if (!store.useCode(address, body.text("code"))) fieldError("code", "wrong_code")
    val firstConfirmation = !account.flag("is_active")
    account.set("is_active", true)
    account.set("is_${type}_active", true)
    if (firstConfirmation) store.notify(account, call.language, "notification_welcome_title", "notification_welcome_text")
    val token = call.token?.takeIf { store.tokens[it] == account } ?: store.newToken(account)
    return ok(obj("user" to call.userJson(account), "token" to token))
}

private fun resetPassword(call: Call): Reply {
    val body = call.json()
    val type = body.text("type")
    val errors = Errors()
    val address = errors.address("email_or_phone", body.text("email_or_phone"), type)
    errors.check()
    call.store.verifiedHolder(address!!) ?: fieldError("email_or_phone", "account_not_found")
    call.store.issueCode(address)
    return ok(obj("email_or_phone" to address, "type" to type))
}

/** Checks the reset code without spending it (the next step sends it again). */
private fun verifyResetPassword(call: Call): Reply {
    val type = call.query["type"]
    val value = call.query["email_or_phone"]
    val address = normalAddress(value, type) ?: reject(obj("detail" to addressError(value, type)))
    if (call.store.verifiedHolder(address) == null) reject(obj("detail" to "account_not_found"))
    if (!call.store.codeMatches(address, call.query["code"])) fieldError("code", "wrong_code")
    return ok(obj("type" to type))
}

private fun enterNewPassword(call: Call): Reply {
    val body = call.json()
    val errors = Errors()
    val address = errors.address("detail", body.text("email_or_phone"), body.text("type"))
    val password = errors.password("password1", body.text("password1"))
    if (password != null && body.text("password2") != password) errors.add("password2", "passwords_do_not_match")
    errors.check()
    val store = call.store
    val account = store.verifiedHolder(address!!) ?: fieldError("detail", "account_not_found")
    if (!store.useCode(address, body.text("code"))) fieldError("detail", "wrong_code")
    account.password = password
    return ok(obj("token" to store.newToken(account), "user" to call.userJson(account)))
}

/**
 * The Google and Facebook stand-ins (stubs/) hand out "google:" + e-mail as the id token and
 * "facebook:" + e-mail as the access token. The e-mail's account is found or made, and its e-mail
 * counts as proved; an unconfirmed sign-up taken over this way loses the password typed for it.
 */
private fun socialSignIn(call: Call, prefix: String): Reply {
    val token = call.json().text("access_token").orEmpty()
    val email = normalAddress(token.removePrefix(prefix), "email")?.takeIf { token.startsWith(prefix) }
        ?: fieldError("detail", "social_token_invalid")
    val store = call.store
    val account = store.verifiedHolder(email) ?: store.unconfirmedHolder(email)?.also { it.password = null }
        ?: store.newAccount().also { it.set("email", email) }
    val firstConfirmation = !account.flag("is_active")
    account.set("is_active", true)
    account.set("is_email_active", true)
    if (firstConfirmation) store.notify(account, call.language, "notification_welcome_title", "notification_welcome_text")
    return ok(obj("token" to store.newToken(account), "user" to call.userJson(account)))
}

/** {email_or_phone, type: "phone"}: keeps the phone pending and sends it a code; answers the request. */
private fun activatePhoneNumber(call: Call): Reply {
    val body = call.json()
    val value = body.text("email_or_phone")
    val phone = normalAddress(value, "phone") ?: fieldError("email_or_phone", addressError(value, "phone"))
    if (call.store.verifiedHolder(phone)?.let { it != call.user } == true) fieldError("email_or_phone", "phone_already_used")
    call.user.pendingPhone = phone
    call.store.issueCode(phone)
    return ok(body)
}

/** {phone, code}: the pending phone becomes the user's confirmed phone; answers the request. */
private fun verifyPhoneNumber(call: Call): Reply {
    val body = call.json()
    val user = call.user
    val phone = body.text("phone")?.let { normalAddress(it, "phone") } ?: user.pendingPhone
    if (phone == null || !sameAddress(user.pendingPhone, phone)) fieldError("code", "wrong_code")
    if (call.store.verifiedHolder(phone)?.let { it != user } == true) fieldError("code", "phone_already_used")
    if (!call.store.useCode(phone, body.text("code"))) fieldError("code", "wrong_code")
    user.set("phone", phone)
    user.set("is_phone_active", true)
    user.pendingPhone = null
    return ok(body)
}

/** {email}: keeps the e-mail pending and sends it a code; calling again sends a new code. */
private fun changeEmail(call: Call): Reply {
    val value = call.json().text("email")
    val email = normalAddress(value, "email") ?: fieldError("email", addressError(value, "email"))
    if (call.store.verifiedHolder(email)?.let { it != call.user } == true) fieldError("email", "email_already_used")
    call.user.pendingEmail = email
    call.store.issueCode(email)
    return ok(obj("user" to call.userJson(call.user)))
}

/** {type: "email", code}: the pending e-mail becomes the user's confirmed e-mail; answers the user and the current token. */
private fun changedEmailVerify(call: Call): Reply {
    val body = call.json()
    val user = call.user
    val email = user.pendingEmail ?: fieldError("code", "wrong_code")
    if (call.store.verifiedHolder(email)?.let { it != user } == true) fieldError("code", "email_already_used")
    if (!call.store.useCode(email, body.text("code"))) fieldError("code", "wrong_code")
    user.set("email", email)
    user.set("is_email_active", true)
    user.set("is_active", true)
    user.pendingEmail = null
    return ok(obj("user" to call.userJson(user), "token" to call.token))
}

/** {password1: current, password2: new}; the success detail is shown as it is, so it is text, not a key. */
private fun changePassword(call: Call): Reply {
    val body = call.json()
    val current = body.text("password1")
    val errors = Errors()
    if (current.isNullOrEmpty()) errors.add("password1", REQUIRED)
    else if (current != call.user.password) errors.add("password1", "wrong_current_password")
    val password = errors.password("password2", body.text("password2"))
    errors.check()
    call.user.password = password
    return ok(obj("detail" to call.phrase("password_changed")))
}

/** Drops the push token and revokes the token the call came with. */
private fun logOut(call: Call): Reply {
    call.json()
    call.user.pushToken = null
    call.token?.let { call.store.tokens.remove(it) }
    return ok(obj("message" to call.phrase("logged_out")))
}

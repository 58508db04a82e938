/*
 * Replacement for the app's server, for the tests and the local start: the calls of UserApi (the
 * user's profile, its merge and checks, contacts, the passport/selfie uploads, the push token) and
 * the uploaded pictures themselves.
 */
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.time.LocalDate
import java.util.UUID

internal val userRoutes = listOf(
    Route("GET", "api/user/", true) { ok(it.userJson(it.user)) },
    Route("PUT", "api/user/", true, ::updateUser),
    Route("GET", "api/user/files/", true) { call -> ok(JsonArray(call.user.files.values.map { call.fileJson(it) })) },
    Route("POST", "api/user/files/", true, ::addUserFiles),
    Route("DELETE", "api/user/files/{type}/", true, ::removeFile),
    Route("PUT", "api/user/contacts/", true, ::updateContacts),
    Route("POST", "api/user/fcm-token/", true, ::createFcm),
    Route("GET", "media/{key}/", false, ::picture),
)

/** What the user may change with PUT user; the rest is the server's (phone has its own rule below). */
private val editableKeys = setOf(
    "first_name", "last_name", "middle_name", "inn", "date_of_birth", "gender", "citizenship", "marital_status",
    "children_number", "nationality", "work", "address", "living_address", "passport", "pay_account", "mobile_contacts",
)

private val photoTypes = setOf("first_page_passport", "second_page_passport", "face_photo")

/** The user as the app's UserModel reads it: contacts only once saved, and the uploaded files. */
internal fun Call.userJson(account: Account): JsonObject {
    val fields = LinkedHashMap<String, Any?>(account.fields)
    fields["customer_level"] = store.localize(store.entry("customer_level"), language)!!.jsonObject.filterKeys { it != "max_loan_amount" }
    fields["contacts"] = account.contacts
    fields["push_token"] = account.pushToken
    fields["userFileListResponse"] = account.files.values.map { fileJson(it) }
    return obj(fields)
}

internal fun Call.fileJson(file: StoredFile) = obj("id" to file.id, "pic_type" to file.type, "picture" to "${base}media/${file.key}/")

/**
 * Merges the members sent (the app leaves out nulls and defaults) after checking them. A changed
 * phone is saved unconfirmed with a code sent to it, and the reply says need_phone_validation.
 */
private fun updateUser(call: Call): Reply {
    val body = call.json()
    val user = call.user
    val errors = Errors()
    for (key in listOf("first_name", "last_name")) {
        if (key in body && body.text(key).isNullOrBlank()) errors.add(key, REQUIRED)
    }
    body.text("date_of_birth")?.let { if (!isBirthDate(it)) errors.add("date_of_birth", "invalid_date") }
    body.text("gender")?.let { if (it != "m" && it != "f") errors.add("gender", "invalid_value") }
    val phone = if ("phone" in body) errors.address("phone", body.text("phone"), "phone") else null
    val phoneChanged = phone != null && !sameAddress(user.text("phone"), phone)
    if (phoneChanged && call.store.verifiedHolder(phone!!)?.let { it != user } == true) errors.add("phone", "phone_already_used")
    errors.add("work", missing(body["work"], "name", "address", "profession"))
    errors.add("address", missing(body["address"], "street", "locality"))
    errors.add("living_address", missing(body["living_address"], "street", "locality"))
    errors.check()
    body.filterKeys { it in editableKeys }.forEach { (key, value) -> user.set(key, value) }
    if (phoneChanged) {
        user.set("phone", phone)
        user.set("is_phone_active", false)
        call.store.issueCode(phone!!)
    }
    return ok(JsonObject(call.userJson(user) + ("need_phone_validation" to json(phoneChanged))))
}

/** The required members left empty in a sent object, as nested errors. */
private fun missing(value: Any?, vararg keys: String): Map<String, Any> {
    val member = value as? JsonObject ?: return emptyMap()
    return keys.filter { member.text(it).isNullOrBlank() }.associateWith { listOf(REQUIRED) }
}

private fun isBirthDate(text: String) = try {
    LocalDate.parse(text) < LocalDate.now()
} catch (error: Exception) {
    false
}

/**
 * Parts named by photo type (first_page_passport, second_page_passport, face_photo); each replaces
 * that type, and an empty part keeps the stored one. Answers the user's files.
 */
private fun addUserFiles(call: Call): Reply {
    val files = call.user.files
    val parts = call.parts()
    if (parts.isEmpty() || parts.any { it.name !in photoTypes || (it.bytes.isEmpty() && it.name !in files) }) fieldError("detail", "invalid_file")
    for (part in parts.filter { it.bytes.isNotEmpty() }) {
        val file = StoredFile(call.store.nextId(), part.name, UUID.randomUUID().toString(), part.contentType, part.bytes)
        files.put(part.name, file)?.let { call.store.media.remove(it.key) }
        call.store.media[file.key] = file
    }
    return ok(JsonArray(files.values.map { call.fileJson(it) }))
}

private fun removeFile(call: Call): Reply {
    val file = call.user.files.remove(call.params.getValue("type")) ?: reject(obj("detail" to "not_found"), 404)
    call.store.media.remove(file.key)
    return ok()
}

private fun picture(call: Call): Reply {
    val file = call.store.media[call.params.getValue("key")] ?: reject(obj("detail" to "not_found"), 404)
    return Reply(200, file.bytes, file.contentType)
}

/**
 * Replaces the contacts. The app shows these errors as they come, so they are phrases in the
 * caller's language: an array aligned with the request, `{}` for a valid contact.
 */
private fun updateContacts(call: Call): Reply {
    val contacts = call.jsonArray().map { it as? JsonObject ?: JsonObject(emptyMap()) }
    val relationships = call.store.list("relationships").map { it.jsonObject }
    val errors = contacts.map { contact ->
        val error = LinkedHashMap<String, Any>()
        if (contact.text("full_name").isNullOrBlank()) error["full_name"] = listOf(call.phrase(REQUIRED))
        if (normalAddress(contact.text("phone"), "phone") == null) error["phone"] = listOf(call.phrase(addressError(contact.text("phone"), "phone")))
        if (relationships.none { it.text("guid") == contact.text("relationship_guid") }) error["relationship"] = listOf(call.phrase(REQUIRED))
        error
    }
    if (errors.any { it.isNotEmpty() }) reject(json(errors))
    val saved = contacts.mapIndexed { index, contact ->
        val relationship = relationships.first { it.text("guid") == contact.text("relationship_guid") }
        JsonObject(contact + mapOf(
            "id" to json(contact.text("id")?.toLongOrNull() ?: call.store.nextId()),
            "number" to json(contact.text("number")?.toLongOrNull() ?: (index + 1L)),
            "phone" to json(normalAddress(contact.text("phone"), "phone")),
            "relationship" to (call.store.localize(relationship["name"], call.language) ?: JsonNull),
        ))
    }
    call.user.contacts = JsonArray(saved)
    return ok(JsonArray(saved))
}

/** {token, platform}: keeps the push token; answers the request. */
private fun createFcm(call: Call): Reply {
    val body = call.json()
    if (body.text("token").isNullOrBlank()) fieldError("token", REQUIRED)
    call.user.pushToken = body.text("token")
    return ok(body)
}

/*
 * Replacement for the app's server, for the tests and the local start: the calls of
 * LocalizationAndSettingsApi, AppCommonApi, LoansApi and NotificationsApi (reference data, the
 * app-update offer and its file, the pages its settings link to, loans and their stages, the
 * notifications its own events make).
 */
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.roundToLong

internal val commonRoutes = listOf(
    Route("GET", "api/languages/", false) { ok(it.store.languages) },
    Route("GET", "api/phrases/{tag}/", false, ::phrases),
    Route("GET", "api/settings/", false) { call ->
        ok(json(call.store.settings.map { (key, value) -> mapOf("key" to key, "value" to (value as JsonPrimitive).content.replace("{base}", call.base)) }))
    },
    Route("GET", "api/relationships/", false) { ok(it.store.localize(it.store.list("relationships"), it.language)!!) },
    Route("GET", "api/banks/", false) { ok(it.store.list("banks")) },
    Route("GET", "api/cities/", false) { ok(it.store.localize(it.store.list("cities"), it.language)!!) },
    Route("GET", "api/app-update/", false) { call ->
        ok(obj("android_allow_update" to true, "android_update_url" to "${call.base}files/app-update.apk", "android_update_version" to call.store.updateVersion))
    },
    Route("GET", "files/app-update.apk", false) { Reply(200, updatePackage, "application/vnd.android.package-archive") },
    Route("GET", "pages/{name}/", false, ::page),
    Route("GET", "api/loans/", true) { call -> ok(JsonArray(call.store.loans.filter { it.owner == call.user.id }.map { loanJson(it) })) },
    Route("POST", "api/loans/", true, ::createLoan),
    Route("GET", "api/loans/percent/", false, ::loanPercent),
    Route("GET", "api/loans/stages/", false) { ok(it.store.list("stages")) },
    Route("POST", "api/loans/stages/", true, ::updateStage),
    Route("GET", "api/notifications/", true) { call -> ok(json(call.notices().map { noticeJson(it) })) },
    Route("PATCH", "api/notifications/{id}/", true, ::changeReadState),
    Route("POST", "api/notifications/read-all/", true) { call -> readUpTo(call, call.json().text("last_notification_id")) },
    Route("DELETE", "api/notifications/", true, ::deleteAll),
    Route("DELETE", "api/notifications/{id}/", true, ::deleteNotification),
)

private fun phrases(call: Call): Reply {
    val phrases = call.store.phrases(call.params.getValue("tag")) ?: reject(obj("detail" to "not_found"), 404)
    return ok(json(phrases.map { (key, value) -> mapOf("key" to key, "value" to value) }))
}

/** The pages the settings link to (privacy_policy, data_processing_agreement, support_chat), in the caller's language. */
private fun page(call: Call): Reply {
    val name = call.params.getValue("name")
    if (name !in setOf("privacy_policy", "data_processing_agreement", "support_chat")) reject(obj("detail" to "not_found"), 404)
    val language = call.store.language(call.query["lang"] ?: call.language)
    val title = call.store.phrase(language, name)
    val text = call.store.phrase(language, "${name}_text")
    val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"
    return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
}

/** A small zip standing in for the newer build the update offer downloads. */
private val updatePackage: ByteArray by lazy {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        zip.putNextEntry(ZipEntry("README.txt"))
        zip.write("Stand-in update package served by the replacement backend.\n".toByteArray())
        zip.closeEntry()
    }
    bytes.toByteArray()
}

private fun Call.number(key: String) = store.setting(key)!!.toDouble()

/** amount·percent/100·days, and the amount plus that; 400 `{}` outside the settings' limits. */
private fun loanPercent(call: Call): Reply {
    val amount = call.query["amount"]?.toLongOrNull()
    val days = call.query["days"]?.toLongOrNull()
    if (amount == null || days == null || amount < call.number("min_amount") || amount > call.number("max_amount") ||
        days < call.number("min_term") || days > call.number("max_term")
    ) reject(obj())
    val percentAmount = amount * call.number("percent") / 100 * days
    return ok(obj("percent_amount" to percentAmount.toFloat(), "total_percent" to (amount + percentAmount).toFloat()))
}

/**
 * {amount, term_date, files, device_id}: checked against the settings' limits and the account (names,
 * confirmed e-mail and phone, work, address, bank account, the three photos; one open loan at a time).
 * A loan above the customer level's limit is recorded as rejected, any other as new.
 */
private fun createLoan(call: Call): Reply {
    val body = call.json()
    val user = call.user
    val errors = Errors()
    val amount = body.text("amount")?.toDoubleOrNull()?.roundToLong()
    when {
        amount == null -> errors.add("amount", REQUIRED)
        amount < call.number("min_amount") || amount > call.number("max_amount") -> errors.add("amount", "amount_out_of_range")
    }
    val termDate = body.text("term_date")?.let { parseTime(it) }
    val days = termDate?.let { Duration.between(Instant.now(), it).seconds / 86400.0 }?.let { Math.round(it) }
    when {
        days == null -> errors.add("term_date", REQUIRED)
        days < call.number("min_term") || days > call.number("max_term") -> errors.add("term_date", "term_out_of_range")
    }
    errors.check()
    val complete = listOf("first_name", "last_name").all { !user.text(it).isNullOrBlank() } &&
        listOf("is_email_active", "is_phone_active").all { user.flag(it) } &&
        listOf("work", "address", "pay_account").all { user.fields[it] != null } && user.files.size == 3
    if (!complete) fieldError("non_field_errors", "profile_incomplete")
    if (call.store.loans.any { it.owner == user.id && it.status != "rejected" }) fieldError("non_field_errors", "loan_already_active")
    val status = if (amount!! > user.text("max_loan_amount")!!.toDouble()) "rejected" else "new"
    val loan = Loan(call.store.nextId(), user.id, amount, termDate!!, status, Instant.now())
    call.store.loans += loan
    call.store.notify(user, call.language, "notification_loan_title", "notification_loan_${status}_text", amount)
    return ok(loanJson(loan))
}

/** "2024-01-02T03:04:05" (the app's local time, as calculateDateForServer writes it), or with a zone. */
private fun parseTime(text: String): Instant? = try {
    if (text.endsWith("Z") || Regex("[+-]\\d\\d:\\d\\d$").containsMatchIn(text)) OffsetDateTime.parse(text).toInstant()
    else LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant()
} catch (error: Exception) {
    null
}

private fun loanJson(loan: Loan) =
    obj("id" to loan.id, "amount" to loan.amount, "term_date" to loan.termDate.text(), "status" to loan.status, "created" to loan.created.text())

/** {stage_id}: records (user, stage, time). */
private fun updateStage(call: Call): Reply {
    val id = call.json().text("stage_id")?.toLongOrNull()
    if (call.store.list("stages").none { it.jsonObject.text("id")?.toLongOrNull() == id }) fieldError("stage_id", "invalid_value")
    call.store.stageRecords += Triple(call.user.id, id!!, Instant.now())
    return ok()
}

private fun Call.notices() = store.notices.filter { it.owner == user.id }.sortedBy { it.id }

/** `created` as "2024-01-02T03:04:05.000000Z" (six fraction digits, as the app's formatDate reads it). */
private fun noticeJson(notice: Notice) = mapOf(
    "id" to notice.id, "owner" to notice.owner, "mark_as_read" to notice.read, "title" to notice.title,
    "description" to notice.description, "created" to notice.created.text().removeSuffix("Z") + ".000000Z",
)

private fun Call.notice() = notices().firstOrNull { it.id.toString() == params["id"] } ?: reject(obj("detail" to "not_found"), 404)

private fun changeReadState(call: Call): Reply {
    val read = call.json().text("mark_as_read")?.toBooleanStrictOrNull() ?: fieldError("mark_as_read", REQUIRED)
    call.notice().read = read
    return ok()
}

/** Marks the user's notifications up to the given id (the last one the app lists) as read. */
private fun readUpTo(call: Call, lastId: String?): Reply {
    val last = lastId?.toLongOrNull() ?: fieldError("last_notification_id", REQUIRED)
    call.notices().filter { it.id <= last }.forEach { it.read = true }
    return ok()
}

private fun deleteAll(call: Call): Reply {
    val last = call.query["last_notification_id"]?.toLongOrNull() ?: fieldError("last_notification_id", REQUIRED)
    call.store.notices.removeAll(call.notices().filter { it.id <= last }.toSet())
    return ok()
}

private fun deleteNotification(call: Call): Reply {
    call.store.notices.remove(call.notice())
    return ok()
}

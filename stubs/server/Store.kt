/*
 * Replacement for the app's server, for the tests and the local start: its in-memory state
 * (accounts, tokens, codes, files, loans, notifications, stage records) and the reference data it
 * loads from the data files of stubs/server/data, which the pom puts on the test classpath
 * (languages, phrases, settings, banks, cities, relationships, stages, customer level).
 */
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.random.Random

/** A user: the profile members as the app reads them, plus what only the server keeps. */
internal class Account(val id: Long) {
    val fields = LinkedHashMap<String, JsonElement>()
    var password: String? = null
    var contacts: JsonArray? = null
    val files = LinkedHashMap<String, StoredFile>()
    var pendingPhone: String? = null
    var pendingEmail: String? = null
    var pushToken: String? = null

    fun text(key: String) = (fields[key] as? JsonPrimitive)?.contentOrNull

    fun flag(key: String) = (fields[key] as? JsonPrimitive)?.booleanOrNull == true

    fun set(key: String, value: Any?) {
        if (value == null || value == JsonNull) fields.remove(key) else fields[key] = json(value)
    }
}

internal class StoredFile(val id: Long, val type: String, val key: String, val contentType: String, val bytes: ByteArray)

internal class Loan(val id: Long, val owner: Long, val amount: Long, val termDate: Instant, val status: String, val created: Instant)

internal class Notice(val id: Long, val owner: Long, var read: Boolean, val title: String, val description: String, val created: Instant)

internal class Store {
    private val reference = loadJson("reference.json").jsonObject
    private val phrases = HashMap<String, JsonObject>()
    val languages = reference.getValue("languages").jsonArray
    private val tags = languages.map { it.jsonObject.text("tag")!! }
    val settings = reference.getValue("settings").jsonObject
    val accounts = ArrayList<Account>()
    val tokens = HashMap<String, Account>()
    val media = HashMap<String, StoredFile>()
    val loans = ArrayList<Loan>()
    val notices = ArrayList<Notice>()
    val stageRecords = ArrayList<Triple<Long, Long, Instant>>()
    var updateVersion = reference.getValue("app_update").jsonObject.text("android_update_version")!!.toInt()
    private val codes = HashMap<String, String>()
    private val lastCodes = HashMap<String, String>()
    private var sequence = 0L

    fun nextId() = ++sequence

    fun list(name: String) = reference.getValue(name).jsonArray

    fun entry(name: String) = reference.getValue(name).jsonObject

    /** A served language tag, or the first (default) one. */
    fun language(tag: String?) = tag?.takeIf { it in tags } ?: tags.first()

    fun phrases(tag: String): JsonObject? =
        phrases[tag] ?: if (tag !in tags) null
        else JsonObject(loadJson("phrases_$tag.json").jsonObject.filterKeys { !it.startsWith("_") }).also { phrases[tag] = it }

    fun phrase(tag: String, key: String) = phrases(tag)?.text(key) ?: key

    fun setting(key: String) = settings.text(key)

    /** A name given per language ({"en": .., "ru": ..}) in the caller's language; other values as they are. */
    fun localize(value: JsonElement?, tag: String): JsonElement? = when (value) {
        is JsonObject -> if (value.keys.any { it in tags }) value[tag] ?: value.values.first() else JsonObject(value.mapValues { localize(it.value, tag)!! })
        is JsonArray -> JsonArray(value.map { localize(it, tag)!! })
        else -> value
    }

    fun newAccount(): Account {
        val account = Account(nextId())
        val level = entry("customer_level")
        account.set("id", account.id)
        account.set("id_card", "ID%07d".format(account.id))
        account.set("passport", JsonObject(emptyMap()))
        account.set("phone_country_code", reference.text("phone_country_code"))
        account.set("max_loan_amount", level.text("max_loan_amount")!!.toFloat())
        account.set("is_active", false)
        account.set("is_email_active", false)
        account.set("is_phone_active", false)
        accounts += account
        return account
    }

    fun newToken(account: Account): String {
        val token = (1..40).map { "0123456789abcdef"[Random.nextInt(16)] }.joinToString("")
        tokens[token] = account
        return token
    }

    fun holds(account: Account, address: String) = sameAddress(account.text("email"), address) || sameAddress(account.text("phone"), address)

    /** The account that has proved this e-mail or phone. */
    fun verifiedHolder(address: String) = accounts.firstOrNull {
        (sameAddress(it.text("email"), address) && it.flag("is_email_active")) ||
            (sameAddress(it.text("phone"), address) && it.flag("is_phone_active"))
    }

    /** A sign-up not yet confirmed with its code. */
    fun unconfirmedHolder(address: String) = accounts.firstOrNull { !it.flag("is_active") && holds(it, address) }

    /** A new numeric code (no leading zero) for this e-mail or phone: it replaces the last one and is logged. */
    fun issueCode(address: String): String {
        val code = Random.nextInt(1000, 10000).toString()
        codes[addressKey(address)] = code
        lastCodes[addressKey(address)] = code
        log("code $code sent to $address")
        return code
    }

    fun lastCode(address: String) = lastCodes[addressKey(address)]

    fun codeMatches(address: String, code: String?) = code != null && codes[addressKey(address)] == code.trim()

    /** Checks the code and spends it. */
    fun useCode(address: String, code: String?) = codeMatches(address, code).also { if (it) codes.remove(addressKey(address)) }

    /** An unread notification made from phrase keys in the given language. */
    fun notify(account: Account, language: String, title: String, text: String, vararg arguments: Any) =
        addNotice(account, phrase(language, title), phrase(language, text).format(*arguments))

    fun addNotice(account: Account, title: String, description: String) {
        notices += Notice(nextId(), account.id, false, title, description, Instant.now())
    }
}

/** E-mails compare without case, phones by their digits. */
private fun addressKey(address: String) = if ('@' in address) address.trim().lowercase() else address.filter { it.isDigit() }

internal fun sameAddress(one: String?, other: String) = one != null && addressKey(one) == addressKey(other)

/** Loan and file times, e.g. "2024-01-02T03:04:05Z". */
internal fun Instant.text(): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(this)

/** A data file, from the class path (stubserver/data/), where the pom copies stubs/server/data. */
private fun loadJson(name: String): JsonElement {
    val text = Store::class.java.getResourceAsStream("/stubserver/data/$name")!!.use { String(it.readBytes()) }
    return Json.parseToJsonElement(text)
}

/*
 * Replacement for the app's server, for the tests and the local start (the real server cannot be
 * had here). A small in-memory backend on the JDK's com.sun.net.httpserver that answers every call
 * of the app's Retrofit interfaces (data/api) with JSON built from kotlinx-serialization's JSON tree.
 * This file: the entry point (StubServer) and the HTTP plumbing shared by the route files.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

class StubServer {
    private var http: HttpServer? = null
    private val store = Store()
    private val routes = authRoutes + userRoutes + commonRoutes

    /** The address the app is pointed at (system property api.base.url), ending with "/". */
    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    /** The version the app-update call offers; the installed build is 1, so a larger one offers an update. */
    var updateVersion: Int
        get() = synchronized(store) { store.updateVersion }
        set(value) = synchronized(store) { store.updateVersion = value }

    fun start(): StubServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        log("listening on $baseUrl")
        return this
    }

    /** The last code issued to this e-mail or phone (sign-up, reset, phone, e-mail change), or null. */
    fun lastCode(emailOrPhone: String): String? = synchronized(store) { store.lastCode(emailOrPhone) }

    /** The names of the loan stages recorded by the account with this e-mail or phone, in order. */
    fun stages(emailOrPhone: String): List<String> = synchronized(store) {
        val names = store.list("stages").map { it.jsonObject }.associate { it.text("id")!!.toLong() to it.text("name")!! }
        store.stageRecords.filter { (owner) -> store.accounts.any { it.id == owner && store.holds(it, emailOrPhone) } }
            .map { names.getValue(it.second) }
    }

    /** Adds an unread notification with these texts for the account with this e-mail or phone. */
    fun notify(emailOrPhone: String, title: String, description: String) = synchronized(store) {
        store.addNotice(store.accounts.first { store.holds(it, emailOrPhone) }, title, description)
    }

    /**
     * Fills in what a loan request needs, as the app's screens would (names, confirmed e-mail and
     * phone, work, addresses, bank account, a contact, the three photos), keeping what is there.
     */
    fun completeProfile(emailOrPhone: String) = synchronized(store) {
        val account = store.accounts.first { store.holds(it, emailOrPhone) }
        val address = mapOf("state" to "North", "locality" to "Riverside", "street" to "1 Main Street", "guid_bpm" to "city-riverside")
        mapOf(
            "email" to "user${account.id}@example.com", "phone" to "+1%010d".format(account.id), "first_name" to "Ann", "last_name" to "Lee",
            "work" to mapOf("name" to "Acme", "address" to "2 Work Street", "profession" to "Clerk", "wages" to "3000"),
            "address" to address, "living_address" to address, "pay_account" to mapOf("bank" to 1, "account_number" to "1234567890"),
        ).forEach { (key, value) -> if (account.fields[key] == null) account.set(key, value) }
        listOf("is_active", "is_email_active", "is_phone_active").forEach { account.set(it, true) }
        if (account.contacts == null) account.contacts = JsonArray(listOf(obj(
            "id" to store.nextId(), "number" to 1, "full_name" to "Mia Lee", "relationship" to "Mother",
            "relationship_guid" to "relationship-mother", "phone" to "+15550000001",
        )))
        for (type in listOf("first_page_passport", "second_page_passport", "face_photo")) {
            if (type in account.files) continue
            val file = StoredFile(store.nextId(), type, UUID.randomUUID().toString(), "image/png", Base64.getDecoder().decode(ONE_PIXEL_PNG))
            account.files[type] = file
            store.media[file.key] = file
        }
    }

    /** Makes a verified account (an e-mail or a phone) with this password and answers a token for it. */
    fun createAccount(emailOrPhone: String, password: String): String = synchronized(store) {
        val type = if ('@' in emailOrPhone) "email" else "phone"
        val address = normalAddress(emailOrPhone, type) ?: error("not an e-mail or phone: $emailOrPhone")
        val account = store.newAccount()
        account.set(type, address)
        account.set("is_active", true)
        account.set("is_${type}_active", true)
        account.password = password
        store.newToken(account)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(store) { dispatch(Call(exchange, store)) }
        } catch (error: HttpError) {
            error.reply
        } catch (error: Exception) {
            log("failed: ${exchange.requestMethod} ${exchange.requestURI}: $error")
            Reply(500, obj("detail" to "server_error"))
        }
        log("${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}")
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun dispatch(call: Call): Reply {
        for (route in routes) {
            val match = route.pattern.matchEntire(call.path) ?: continue
            if (route.method != call.method) continue
            call.params = route.params(match)
            call.account = call.token?.let { store.tokens[it] }
            if (route.authorised && call.account == null) return Reply(401, obj("detail" to "not_authenticated"))
            return route.handler(call)
        }
        return Reply(404, obj("detail" to "not_found"))
    }
}

internal fun log(message: String) = println("[stub-server] $message")

internal const val REQUIRED = "this_field_is_required"

private const val ONE_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="

/** One served call: a method and a path template such as "api/notifications/{id}/". */
internal class Route(val method: String, template: String, val authorised: Boolean, val handler: (Call) -> Reply) {
    private val names = Regex("\\{(\\w+)}").findAll(template).map { it.groupValues[1] }.toList()
    val pattern = Regex(template.replace(Regex("\\{\\w+}"), "([^/]+)"))

    fun params(match: MatchResult) = names.zip(match.groupValues.drop(1)).toMap()
}

/** A request as the handlers read it. */
internal class Call(private val exchange: HttpExchange, val store: Store) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath.removePrefix("/")
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
    val body: ByteArray = exchange.requestBody.readBytes()
    val token: String? = header("Authorization")?.removePrefix("Token ")?.removePrefix("Bearer ")?.trim()
        ?.takeIf { it.isNotEmpty() }
    val language: String = store.language(header("Accept-Language")?.take(2)?.lowercase())

    /** This server's own address as the caller reached it, for the links it hands out. */
    val base = "http://${header("Host") ?: "127.0.0.1:${exchange.localAddress.port}"}/"
    var params: Map<String, String> = emptyMap()
    var account: Account? = null

    /** The caller's account (authorised routes only). */
    val user: Account get() = account!!

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun json(): JsonObject = parse() as? JsonObject ?: reject(obj("non_field_errors" to listOf("invalid_request")))

    fun jsonArray(): JsonArray = parse() as? JsonArray ?: reject(obj("non_field_errors" to listOf("invalid_request")))

    fun phrase(key: String) = store.phrase(language, key)

    private fun parse(): JsonElement? = try {
        Json.parseToJsonElement(String(body, Charsets.UTF_8))
    } catch (error: Exception) {
        null
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
}

internal class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8") {
    constructor(status: Int, json: JsonElement) : this(status, json.toString().toByteArray())
}

internal class HttpError(val reply: Reply) : Exception()

/** 200 with a JSON body; `{}` when there is nothing to return (the app treats an empty body as an error). */
internal fun ok(json: JsonElement = JsonObject(emptyMap())) = Reply(200, json)

internal fun reject(json: JsonElement, status: Int = 400): Nothing = throw HttpError(Reply(status, json))

/** A 400 naming one field and one phrase key, e.g. {"password": ["wrong_password"]}. */
internal fun fieldError(field: String, key: String): Nothing = reject(obj(field to listOf(key)))

/** Collects field errors, first key per field; check() answers them all as one 400. */
internal class Errors {
    private val fields = LinkedHashMap<String, Any>()

    fun add(field: String, key: String) {
        fields.putIfAbsent(field, listOf(key))
    }

    fun add(field: String, nested: Map<String, Any>) {
        if (nested.isNotEmpty()) fields[field] = nested
    }

    fun check() {
        if (fields.isNotEmpty()) reject(obj(fields))
    }
}

/** Kotlin values to the JSON tree; null members are left out of objects. */
internal fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.filter { it.value != null }.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(value.map { json(it) })
    else -> JsonPrimitive(value.toString())
}

internal fun obj(vararg members: Pair<String, Any?>) = json(mapOf(*members)) as JsonObject

internal fun obj(members: Map<String, Any?>) = json(members) as JsonObject

/** A member as text (numbers and booleans too); null when absent or JSON null. */
internal fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private val emailPattern = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val phonePattern = Regex("\\+?\\d{10,15}")

/** An e-mail (lower-cased) or phone (spaces, dashes and brackets removed) checked against its type, or null. */
internal fun normalAddress(value: String?, type: String?): String? {
    val text = value?.trim().orEmpty()
    return when (type) {
        "email" -> text.lowercase().takeIf { emailPattern.matches(it) }
        "phone" -> text.filterNot { it in " -()" }.takeIf { phonePattern.matches(it) }
        else -> null
    }
}

/** The phrase key telling why normalAddress refused a value. */
internal fun addressError(value: String?, type: String?) = when {
    value.isNullOrBlank() -> REQUIRED
    type == "email" -> "invalid_email"
    type == "phone" -> "invalid_phone"
    else -> "invalid_value"
}

internal fun Errors.address(field: String, value: String?, type: String?): String? =
    normalAddress(value, type).also { if (it == null) add(field, addressError(value, type)) }

internal fun Errors.password(field: String, value: String?): String? {
    when {
        value.isNullOrEmpty() -> add(field, REQUIRED)
        value.length < 6 -> add(field, "password_too_short")
        else -> return value
    }
    return null
}

/** One part of a multipart/form-data body. */
internal class Part(val name: String, val contentType: String, val bytes: ByteArray)

internal fun Call.parts(): List<Part> {
    val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) reject(obj("detail" to listOf("invalid_request")))
    val delimiter = "--$boundary".toByteArray()
    val parts = ArrayList<Part>()
    var start = body.indexOf(delimiter, 0)
    while (start >= 0) {
        val headerStart = start + delimiter.size
        if (String(body, headerStart, minOf(2, body.size - headerStart)) == "--") break
        val headerEnd = body.indexOf("\r\n\r\n".toByteArray(), headerStart)
        val next = if (headerEnd < 0) -1 else body.indexOf("\r\n--$boundary".toByteArray(), headerEnd + 4)
        if (next < 0) break
        val headers = String(body, headerStart, headerEnd - headerStart).lines()
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        val name = Regex("[;\\s]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
        if (name != null) parts += Part(name, type ?: "application/octet-stream", body.copyOfRange(headerEnd + 4, next))
        start = next + 2
    }
    return parts
}

private fun ByteArray.indexOf(pattern: ByteArray, from: Int): Int {
    for (i in from..size - pattern.size) {
        if (pattern.indices.all { this[i + it] == pattern[it] }) return i
    }
    return -1
}

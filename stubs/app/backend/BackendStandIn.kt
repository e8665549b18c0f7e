// Stands in for the recording backend (verify, upload and cancel routes), which can't be had: a local JDK HTTP server.
package app.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * A small replacement for the backend, on 127.0.0.1 with a free port. It answers the verify POST
 * (form fields as the SDK sends them) for the app keys registered with [registerAppKey] with a new
 * session id, the settings, upload tokens and upload URLs pointing at itself; any other key is
 * refused with HTTP 401. Uploads (multipart POSTs under /upload/, as to a pre-signed S3 POST) keep
 * their file part in [uploads] under the form's key and are answered with its MD5 as ETag. A cancel POST
 * (to a session's cancelledSessionUrl) is recorded and taken only for a session id it gave, else
 * answered 404. [verifyUrlTemplate] is the value of the SDK's verify URL setting
 * (`sdk.verify.url`, see telemetry.ManifestVerificationEnvironmentReader).
 */
class BackendStandIn private constructor(private val server: HttpServer) : AutoCloseable {

    /** The registered app keys, each with the fields its verify answers carry in `data` in place of the defaults. */
    private val appKeys = ConcurrentHashMap<String, JSONObject>()

    /** The form fields of every verify request received, in order. */
    val verifyRequests: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

    /** Uploaded file parts by their form "key" (the request path when there is none). */
    val uploads: MutableMap<String, ByteArray> = ConcurrentHashMap()

    /** Path and body of every /cancel request received, in order. */
    val cancelRequests: MutableList<Pair<String, String>> = Collections.synchronizedList(ArrayList())

    /** The session ids the verify answers gave. */
    private val sessionIds = ConcurrentHashMap.newKeySet<String>()

    /** Settings the verify response carries in place of the defaults (such as the privacy rules). */
    val extraSettings = JSONObject()

    /** When set, uploads are answered with this ETag instead of the file part's MD5. */
    @Volatile var etagOverride: String? = null

    /** While set, a verify request is held (up to 15 s) until it counts down before it is answered. */
    @Volatile var verifyHold: java.util.concurrent.CountDownLatch? = null

    val port: Int get() = server.address.port

    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The verify URL template the SDK fills with its key hash and region. */
    val verifyUrlTemplate: String get() = "$baseUrl/{subDomain}/{region}/v4/verify"

    fun registerAppKey(appKey: String, data: JSONObject = JSONObject()) {
        appKeys[appKey] = data
    }

    /** The SDK's verify URL setting before [useForSdk], which [close] gives back. */
    private var previousVerifyUrl: String? = null

    /** Points the SDK's verify URL setting of this JVM at this server. */
    fun useForSdk() {
        previousVerifyUrl = System.setProperty(VERIFY_URL_PROPERTY, verifyUrlTemplate)
    }

    override fun close() {
        if (System.getProperty(VERIFY_URL_PROPERTY) == verifyUrlTemplate) {
            if (previousVerifyUrl == null) System.clearProperty(VERIFY_URL_PROPERTY) else System.setProperty(VERIFY_URL_PROPERTY, previousVerifyUrl!!)
        }
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = it.requestURI.path
            val body = it.requestBody.readBytes()
            when {
                path.endsWith("/v4/verify") && it.requestMethod == "POST" -> verify(it, path, parseForm(String(body)))
                // Any path under /upload/ is accepted with no check of the form's signature, while
                // S3 verifies a POST upload before it accepts it.
                path.startsWith("/upload/") -> {
                    val parts = parseMultipart(body, it.requestHeaders.getFirst("Content-Type").orEmpty())
                    // A form without a file or key part still stores the whole body under the
                    // path, while S3 refuses a POST upload that lacks either field.
                    val file = parts["file"] ?: body
                    uploads[parts["key"]?.let { key -> String(key) } ?: path] = file
                    it.responseHeaders.add("ETag", "\"" + (etagOverride ?: hex(MessageDigest.getInstance("MD5").digest(file))) + "\"")
                    // This JSON body differs from S3, which answers success_action_status 200 with
                    // an empty document.
                    respond(it, 200, JSONObject().put("status", "success"))
                }
                path.startsWith("/cancel/") -> {
                    cancelRequests.add(path to String(body))
                    // A cancel is taken for a session this server gave, posted to that session's cancel URL.
                    val sessionId = parseForm(String(body))["sessionId"]
                    if (sessionId != null && sessionId in sessionIds && path == "/cancel/$sessionId") {
                        respond(it, 200, JSONObject().put("status", "success"))
                    } else {
                        respond(it, 404, JSONObject().put("status", "error").put("code", 404).put("message", "Unknown session"))
                    }
                }
                else -> respond(it, 404, JSONObject().put("status", "error").put("code", 404).put("message", "Not found"))
            }
        }
    }

    private fun verify(exchange: HttpExchange, path: String, form: Map<String, String>) {
        verifyRequests.add(form)
        verifyHold?.await(15, java.util.concurrent.TimeUnit.SECONDS)
        val appKey = form["appKey"].orEmpty()
        // The first path part is the 10-hex-char SHA-256 prefix of the key (or of its part after
        // a region prefix); a request that does not carry it is not for this key.
        val subDomain = path.trim('/').substringBefore('/')
        val secretPart = appKey.substringAfter('-', appKey)
        if (!appKeys.containsKey(appKey) || (subDomain != hash10(appKey) && subDomain != hash10(secretPart))) {
            respond(exchange, 401, JSONObject().put("status", "error").put("code", 401).put("message", "App key not registered"))
            return
        }
        val sessionId = form["sessionId"]?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().replace("-", "")
        sessionIds.add(sessionId)
        val amzDate = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val settings = JSONObject()
            .put("videoQuality", 3)
            .put("encrypt", false)
            .put("screenAction", true)
            .put("recordAppLog", false)
            .put("bundleFiles", false)
            .put("dataWriteFrequency", 5)
            .put("videoCompletionTimeout", 10)
            .put("crashVideoTimeout", 10)
            .put("uploadNetwork", 1)
            .put("mobileDataLimit", 0)
            .put("maxOfflineVideos", 5)
            .put("anr", JSONArray(listOf(100, 2000)))
            .put("eventLimit", JSONArray(listOf(100, 20, 1024)))
            .put("filters", JSONArray())
            .put("filtersDataSession", JSONArray())
            .put("videoPrivacy", JSONArray())
            .put("textFieldPrivacy", JSONArray())
            .put("activitiesToIgnore", JSONArray())
        for (key in extraSettings.keys()) settings.put(key, extraSettings.get(key))
        // One pre-signed POST target per file kind the SDK uploads: data, video, icon, bundle, SDK logs.
        val s3 = JSONObject()
        for (target in listOf("data", "video", "icon", "bundle", "sdklogs")) {
            s3.put(
                target,
                JSONObject()
                    .put("url", "$baseUrl/upload/$sessionId")
                    .put(
                        "body",
                        JSONObject()
                            .put("key", "sessions/$sessionId/$target")
                            .put("success_action_status", "200")
                            .put("X-Amz-Date", amzDate)
                            .put("X-Amz-Expires", 3600)
                            .put("X-Amz-Signature", hex(MessageDigest.getInstance("SHA-256").digest((sessionId + target + amzDate).toByteArray())))
                    ),
            )
        }
        val data = JSONObject()
            .put("sessionId", sessionId)
            .put("recordingEnabled", true)
            .put("uploadEnabled", true)
            .put("videoRecording", true)
            .put("logLevel", 4)
            .put("appIcon", true)
            .put("stopRecording", false)
            .put("deviceUrl", "$baseUrl/device")
            .put("sessionUrl", "$baseUrl/session/$sessionId")
            .put("misc", "$baseUrl/log/$sessionId")
            .put("cancelledSessionUrl", "$baseUrl/cancel/$sessionId")
            .put("s3", s3)
            .put("settings", settings)
        val keyData = appKeys.getValue(appKey)
        for (key in keyData.keys()) data.put(key, keyData.get(key))
        respond(
            exchange,
            200,
            JSONObject()
                .put("status", "success")
                .put("appId", hash10(appKey))
                .put("data", data)
                .put("verifyLimits", JSONObject().put("maxPendingSessions", 10).put("maxOfflineVideos", 5)),
        )
    }

    private fun respond(exchange: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val VERIFY_URL_PROPERTY = "sdk.verify.url"

        /** Starts a stand-in on 127.0.0.1 with a free port. */
        @JvmStatic
        fun start(): BackendStandIn {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val standIn = BackendStandIn(server)
            server.createContext("/") { standIn.handle(it) }
            server.start()
            return standIn
        }

        private fun parseForm(body: String): Map<String, String> =
            body.split('&').filter { it.isNotEmpty() }.associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }

        /** The parts of a multipart/form-data body by field name. */
        private fun parseMultipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"')
            if (boundary.isEmpty()) return emptyMap()
            val text = String(body, Charsets.ISO_8859_1)
            return text.split("--$boundary").mapNotNull { part ->
                val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
                val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: return@mapNotNull null
                name to part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }

        private fun hash10(text: String): String =
            hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))).take(10)

        private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

        /** Runs a stand-in until stopped; each argument is an app key to register. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start()
            args.forEach { standIn.registerAppKey(it) }
            println("verify URL setting: -D$VERIFY_URL_PROPERTY=${standIn.verifyUrlTemplate}")
        }
    }
}

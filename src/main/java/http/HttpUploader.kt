package http

import app.session.FailureKind
import app.session.Failure4
import app.session.Listener
import app.session.Success
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Sends one file as a multipart POST to a pre-signed upload target: the `body` fields of [target]
 * as form fields, then the file part, to the target's `url`.
 */
class HttpUploader(val client: OkHttpClient) {

    fun upload(file: File, target: JSONObject, contentType: String, listener: Listener) {
        val url = target.optString("url")
        val fields = target.optJSONObject("body") ?: JSONObject()
        if (url.isEmpty()) {
            listener.onFailure(Failure4(null, "No upload URL", FailureKind.CONFIG, false))
            return
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val keys = fields.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key != "file") builder.addFormDataPart(key, fields.optString(key))
        }
        builder.addFormDataPart("file", file.name, file.asRequestBody(contentType.toMediaType()))
        val request = Request.Builder().url(url).post(builder.build()).build()
        val expected = fields.optString("success_action_status").toIntOrNull()
        try {
            client.newCall(request).execute().use { response ->
                val headers = HashMap<String, String>()
                for (name in response.headers.names()) headers[name] = response.header(name) ?: ""
                val ok = if (expected != null) response.code == expected else response.isSuccessful
                if (ok) {
                    listener.onSuccess(Success(response.code, response.header("ETag"), headers))
                } else {
                    val code = response.code
                    listener.onFailure(
                        Failure4(
                            code,
                            response.message.ifEmpty { "HTTP $code" },
                            if (code >= 500) FailureKind.SERVER else FailureKind.CLIENT,
                            code >= 500 || code == 429,
                            null,
                            response.body?.string(),
                            headers,
                            url
                        )
                    )
                }
            }
        } catch (e: IOException) {
            listener.onFailure(Failure4(null, e.message ?: "I/O error", FailureKind.NETWORK, true, e, null, emptyMap(), url))
        }
    }
}

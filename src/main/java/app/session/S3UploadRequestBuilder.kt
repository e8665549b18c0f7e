/*
 * Builds and sends a multipart POST that uploads one file with S3 form fields. The config for the
 * descriptor's name is extracted from the credentials JSON. If it is missing, the callback gets a
 * CONFIG failure and nothing is sent. Otherwise the form fields are copied, the file part is
 * added, and the call is enqueued on the OkHttp client with a response callback that also receives
 * the host and the request.
 */
package app.session

import app.tasks.CancelStateManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File
import app.session.FileDescriptor as UploadDescriptor
import app.core.EventRecorder as ResponseCallback

 internal class S3UploadRequestBuilder(
    val descriptor: UploadDescriptor,
    private val configExtractorFactory: FileFilterFunction,
    private val httpUploader: CancelStateManager,
) {
    fun upload(file: File, s3Credentials: JSONObject, callback: Listener) {
        val config = (configExtractorFactory(descriptor.name) as KeyedValue).extract(s3Credentials)
            ?: run {
                callback.onFailure(Failure4(
                    null,
                    "Missing S3 config for ${descriptor.name}",
                    FailureKind.CONFIG,
                    false))
                // Returns from upload itself, not only from the run block.
                return
            }

        // The copy keeps config.formFields unchanged by the key fix below. LinkedHashMap keeps the
        // field order for the multipart parts.
        val formFields = LinkedHashMap(config.formFields)
        val keyName = formFields["key"]
        // For example, key "logs/abc" with file "trace.txt" becomes "logs/abc.txt". A key with a
        // dot anywhere in it, or a file without an extension, is left as is.
        if (keyName != null && !keyName.contains('.')) {
            val ext = file.extension
            if (ext.isNotEmpty()) formFields["key"] = "$keyName.$ext"
        }

        val request = UploadRequest(
            url                  = config.url,
            file                 = file,
            contentType          = descriptor.contentType(file),
            formFields           = formFields,
            expectedSuccessCode  = config.successActionStatus,
        )

        val requestBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            for ((k, v) in request.formFields) addFormDataPart(k, v)
            // The file part is added after every form field, under the part name "file", with the
            // content type from the descriptor.
            addFormDataPart("file", file.name, file.asRequestBody(request.contentType.toMediaType()))
            build()
        }
        val payload = Request.Builder().url(request.url).post(requestBody).build()
        // The host is read from the built request so the callback can report which endpoint it
        // used.
        val host = payload.url.host
        (httpUploader.target as OkHttpClient).newCall(payload)
            .enqueue(ResponseCallback(callback, host, request, httpUploader))
    }
}

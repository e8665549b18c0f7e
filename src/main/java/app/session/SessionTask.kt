/*
 * Wraps one deferred call as a function object that stores untyped owner, extra and args with a
 * kind selector. Invoke casts the stored values to the types that kind needs. Kind 0 finishes a
 * cancelled upload, logs it and returns null. Kind 1 returns the possibly replaced certificates as
 * X509Certificate, and any other kind returns the verifier call's result.
 */
package app.session

import prefs.CacheStore
import app.session.LogMessageCode as VerboseMessage
import com.uxcam.screenaction.log.Verbose
import java.security.cert.Certificate
import java.security.cert.X509Certificate

/** Function that runs one of several tasks, chosen by [kind]. */
class SessionTask(
    val owner: Any?,
    val extra: Any?,
    val args: Any?,
    val kind: Int
) : () -> Any? {
    /**
     * This form always selects kind 1, and extra and args sit in swapped positions compared with
     * the primary constructor.
     */
    constructor(owner: fc.e_2?, args: List<*>?, extra: String?) :
        this(owner, extra, args, 1)

    override fun invoke(): Any? {
        // Casts are unchecked, so a wrong stored type throws ClassCastException.
        when (kind) {
            0 -> {
                // Finishes the cancelled upload and reports it.
                val uploader = owner as ModularFileUploader
                val sessionId = extra as String
                val jobs = args as CacheStore
                uploader.finishSession(sessionId, jobs)
                Verbose.i(VerboseMessage(4), Verbose.LogTag.SESSION_UPLOAD)
                // Requires uploader.file to be set, and the message resolves to "[SUCCESS] File
                // Cancelled: success".
                SessionEvent2.logEvent(
                    "[#status#] #method#"
                        .replace("#method#", "File Cancelled: success")
                        .replace("#status#", "SUCCESS"),
                    hashMapOf(
                        "file_name" to uploader.file!!.absolutePath,
                        "is_offline" to "false"
                    )
                )
            }

            1 -> {
                // Cleans the certificates for the host when a cleaner is set.
                val source = owner as fc.e_2
                @Suppress("UNCHECKED_CAST")
                var certs = args as List<Certificate>
                val system = extra as String
                val verifier = source.b
                if (verifier != null) {
                    // A null result keeps the original certificates.
                    val cleaned = verifier.d(system, certs)
                    if (cleaned != null) {
                        certs = cleaned
                    }
                }
                // Every element must be an X509Certificate, or this cast throws.
                return certs.map { it as X509Certificate }
            }

            else -> {
                // Cleans the certificates of the request for the host of the plan.
                val source = owner as fc.e_2
                val req = extra as fc.m_2
                val plan = args as fc.a_2
                val verifier = source.b!!
                return verifier.d(plan.h.d, req.a())
            }
        }
        // Only kind 0 reaches this line.
        return null
    }
}

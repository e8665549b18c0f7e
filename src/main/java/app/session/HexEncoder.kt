package app.session

import java.io.File
import org.json.JSONObject

/**
 * The per-file-type functions of the upload router: matchers (which files a type takes) and content
 * types, in pairs per type, and the extractor of a type's section from the S3 payload.
 */
internal object HexEncoder {
    @JvmField val EXTRACTOR_FACTORY: (JSONObject, String) -> JSONObject? = { payload, name -> payload.optJSONObject(name) }

    private fun zipOr(file: File, type: String) = if (file.extension.equals("zip", ignoreCase = true)) "application/zip" else type

    @JvmField val VARIANT_2: (File) -> Boolean = { it.name.startsWith("data") }
    @JvmField val VARIANT_3: (File) -> String = { zipOr(it, "text/plain") }
    @JvmField val VARIANT_4: (File) -> Boolean = { Endpoints.isUploadArtifact(it.name) }
    @JvmField val VARIANT_5: (File) -> String = { zipOr(it, "video/mp4") }
    @JvmField val VARIANT_6: (File) -> Boolean = { it.name.startsWith("icon") }
    @JvmField val VARIANT_7: (File) -> String = { "image/png" }
    @JvmField val VARIANT_8: (File) -> Boolean = { it.name.endsWith(".log") }
    @JvmField val VARIANT_9: (File) -> String = { "text/plain" }
    @JvmField val VARIANT_10: (File) -> Boolean = { FileType.BUNDLE.matches(it.name) }
    @JvmField val VARIANT_1: (File) -> String = { "application/zip" }
}

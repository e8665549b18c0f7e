package app.session

import java.io.File
import org.json.JSONObject

/**
 * The per-file-type functions of the upload router: matchers (which files a type takes) and content
 * types, in pairs per type, and the extractor of a type's section from the S3 payload.
 */
internal object HexEncoder {
    @JvmField val EXTRACTOR_FACTORY: (JSONObject, String) -> JSONObject? = { payload, name -> payload.optJSONObject(name) }

    // The matchers and content types are FileFilterFunction's variants under this router's numbering.
    @JvmField val VARIANT_2: (File) -> Boolean = { FileFilterFunction.VARIANT_3(it) as Boolean }
    @JvmField val VARIANT_3: (File) -> String = { FileFilterFunction.VARIANT_2(it) as String }
    @JvmField val VARIANT_4: (File) -> Boolean = { FileFilterFunction.VARIANT_5(it) as Boolean }
    @JvmField val VARIANT_5: (File) -> String = { FileFilterFunction.VARIANT_4(it) as String }
    @JvmField val VARIANT_6: (File) -> Boolean = { FileFilterFunction.VARIANT_7(it) as Boolean }
    @JvmField val VARIANT_7: (File) -> String = { FileFilterFunction.VARIANT_6(it) as String }
    @JvmField val VARIANT_8: (File) -> Boolean = { it.name.endsWith(".log") }
    @JvmField val VARIANT_9: (File) -> String = { FileFilterFunction.VARIANT_8(it) as String }
    @JvmField val VARIANT_10: (File) -> Boolean = { FileFilterFunction.VARIANT_1(it) as Boolean }
    @JvmField val VARIANT_1: (File) -> String = { FileFilterFunction.VARIANT_10(it) as String }
}

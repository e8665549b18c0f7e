// Stand-in for media3's ParsingLoadable.Parser (parses a loaded stream).
package app.parsing

import android.net.Uri
import java.io.InputStream

interface StreamParser {
    fun parse(uri: Uri, input: InputStream): Any
}

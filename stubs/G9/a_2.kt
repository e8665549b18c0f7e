// Stand-in for the Flutter image decoder's header listener (obfuscated name): decodes into software memory.
package G9

import android.graphics.ImageDecoder

class a_2(@JvmField val owner: Any?) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}

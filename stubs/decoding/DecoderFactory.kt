// Stands in for media3's ImageDecoder.Factory (its member is not overridden by name here).
package decoding

interface DecoderFactory

// Stand-in for media3's CryptoConfig (only named in signatures here).
package app.decoder

class DecoderConfig

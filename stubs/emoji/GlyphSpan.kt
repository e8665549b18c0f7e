// Stand-in for androidx.emoji2's EmojiSpan.
package emoji

abstract class GlyphSpan

// Stand-in for androidx.emoji2's EmojiCompat.GlyphChecker.
package emoji

interface GlyphChecker

// Stands in for androidx.emoji2's FontRequestEmojiCompat config (b = its metadata loader).
package androidx.recyclerview.widget

class v_2(@JvmField val b: Any?)

// Stand-in for a Flutter plugin holder (obfuscated name; the plugin is not identified) whose e is its method channel.
package androidx.appcompat.app

open class w_2(@JvmField var e: Any?)

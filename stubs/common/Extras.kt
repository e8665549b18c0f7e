// Stand-in for Flutter's KeyboardManager: the array of key-event responders it holds.
package common

class Extras(@JvmField var items: Any?)

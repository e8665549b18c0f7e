// Stand-in for okhttp's Exchange: the codec it exchanges through.
package transport

class Transfer(@JvmField val codec: Any?)

// Stand-in for the map Flutter's MouseCursorPlugin builds from cursor names to pointer icon types.
package P9

class a_2 : java.util.HashMap<String, Any>()

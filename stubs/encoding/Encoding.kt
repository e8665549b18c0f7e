// Stand-in for a part of an unidentified serializer-client builder library (its default encoding).
package encoding

class Encoding private constructor() {
    companion object {
        @JvmField val DEFAULT = Encoding()
    }
}

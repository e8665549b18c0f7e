// Stand-in for a part of an unidentified serializer-client builder library (its default options).
package options

class Options private constructor() {
    companion object {
        @JvmField val DEFAULT = Options()
    }
}

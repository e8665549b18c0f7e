// Stand-in for a Flutter render surface view (obfuscated name) holding its renderer in b.
package C9

open class S_2 {
    @JvmField var b: io.flutter.embedding.engine.renderer.k_2? = null
}

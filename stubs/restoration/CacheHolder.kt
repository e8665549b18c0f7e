// Stand-in for Flutter's RestorationChannel: the restoration data the framework last sent.
package restoration

class CacheHolder {
    @JvmField var data: ByteArray? = null
}

// Stand-in for flutter_secure_storage's StorageCipherAlgorithm (the storage cipher names it saves).
package crypto

enum class StorageAlgorithm {
    AES_CBC_PKCS7Padding,
    AES_GCM_NoPadding
}

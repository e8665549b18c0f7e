// Stand-in for flutter_secure_storage's KeyCipherAlgorithm (the key cipher names it saves).
package crypto

enum class KeyAlgorithm {
    RSA_ECB_PKCS1Padding,
    RSA_ECB_OAEPwithSHA_256andMGF1Padding
}

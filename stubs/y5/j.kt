// Stand-in for Tink's HmacParameters.
package y5

class j(@JvmField val keySizeBytes: Int, @JvmField val tagSizeBytes: Int, @JvmField val variant: c_2, @JvmField val hashType: c_2)

// Stand-in for Tink's keyset-handle primitive marker class.
package keysets

class KeysetPrimitive

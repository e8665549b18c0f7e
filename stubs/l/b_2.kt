// Stand-in for appcompat's ActionMode.
package l

abstract class b_2

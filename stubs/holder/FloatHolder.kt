// Stands in for an unidentified library exception built from three message parts (Helpers' Result failures).
package holder

class FloatHolder(first: String, second: String, third: String) : Exception(first + second + third)

// Stand-in for a part of an unidentified serializer-client builder library (reader limits).
package limits

class Limits(@JvmField val maxDepth: Int)

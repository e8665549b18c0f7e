// Stands in for an unidentified library descriptor built from one text (Helpers.createDescriptor).
package descriptor

class Descriptor(@JvmField val text: String)

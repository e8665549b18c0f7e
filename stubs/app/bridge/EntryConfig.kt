// Stands in for an unidentified library configuration (a number and a list of entries) given to ImageLoader.
package app.bridge

import converters.ValueList

class EntryConfig(@JvmField val kind: Int, @JvmField val entries: ValueList)

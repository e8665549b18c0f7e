// Stand-in for Google datatransport's Priority.
package priority

enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }

// Stands in for an unidentified library component that ComponentDispatcher hands out (built with a kind number).
package app.bridge

import components.ComponentInstance

class ListFactory(@JvmField val kind: Int) : ComponentInstance

// Stands in for an unidentified library component that ComponentDispatcher hands out (built with no arguments).
package app.bridge

import components.ComponentInstance

class ViewFactory : ComponentInstance

// Stands in for an unidentified library component handed out by default (built with no arguments).
package factory

import components.ComponentInstance

class DefaultFactory : ComponentInstance

// Stand-in for Firebase components' ComponentFactory.
package componentfactory

import componentlookup.ComponentLookup

interface ComponentFactory {
    fun resolveInstallerInfo(container: ComponentLookup): Any?
}

// Stand-in for Firebase components' Component (only its factory).
package componentfactory

class Component(@JvmField val factory: ComponentFactory)

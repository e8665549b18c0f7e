// Stands in for the Facebook SDK class whose crash-shield state guards ComponentDispatcher's listener registration.
package listeners

class SafeParcelWriter

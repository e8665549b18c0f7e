// Stand-in for an unidentified library's event listener type, taken by one constructor only.
package events

interface EventListener

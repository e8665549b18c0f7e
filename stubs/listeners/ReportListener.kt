// Stands in for a Facebook SDK instrument listener that ComponentDispatcher registers in CallbackRegistry.
package listeners

class ReportListener

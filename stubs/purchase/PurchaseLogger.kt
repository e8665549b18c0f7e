// Stands in for the Facebook SDK's in-app-purchase auto-logger class.
package purchase

class PurchaseLogger

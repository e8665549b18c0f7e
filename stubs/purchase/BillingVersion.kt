// Stands in for the Facebook SDK's Play Billing library version.
package purchase

enum class BillingVersion { V2_V4, V5_V7 }

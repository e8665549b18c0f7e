// Stands in for the Facebook SDK's in-app-purchase product type.
package purchase

enum class ProductType(@JvmField val value: String) {
    INAPP("inapp"), SUBS("subs")
}

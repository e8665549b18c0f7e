// Stand-in for the Facebook SDK's in-app-purchase product type (InAppPurchaseUtils.IAPProductType).
package billing

enum class ProductType(@JvmField val type: String) {
    INAPP("inapp"),
    SUBS("subs")
}

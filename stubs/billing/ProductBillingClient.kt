// Stand-in for the Facebook SDK's InAppPurchaseBillingClientWrapperV5V7 (reflective Play Billing client).
package billing

import java.lang.reflect.Method

open class ProductBillingClient(
    @JvmField val client: Any?,
    @JvmField val clientClass: Class<*>,
    @JvmField val listenerClass: Class<*>,
    @JvmField val queryMethod: Method?
) {
    open fun buildParams(productType: ProductType, productIds: ArrayList<*>): Any? = null
}

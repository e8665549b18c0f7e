// Stand-in for the Facebook SDK's InAppPurchaseBillingClientWrapperV2V4 (reflective Play Billing client).
package billing

import java.lang.reflect.Method

open class LegacyBillingClient(
    @JvmField val client: Any?,
    @JvmField val clientClass: Class<*>,
    @JvmField val listenerClass: Class<*>,
    @JvmField val queryMethod: Method?,
    @JvmField val paramsFactory: ParamsFactory
) {
    fun interface ParamsFactory {
        fun create(productType: ProductType, productIds: ArrayList<*>): Any?
    }
}

// Stands in for the Facebook SDK's Play Billing wrapper query.
package purchase

interface BillingQuery {
    fun query(productType: ProductType, completion: Runnable)
}

/*
 * Value record pairing a lifecycle state with its effect objects and an epoch.
 */
package app.session

data class LifecycleTransition(
    val state: LifecycleState,
    val effects: ArrayList<Any>,
    val epoch: Long
)

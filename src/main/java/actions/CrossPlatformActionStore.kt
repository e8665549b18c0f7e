/*
 * Holds one shared list of reported screen actions. Because it is a CopyOnWriteArrayList, threads
 * can add to it while others iterate over a snapshot.
 */
package actions

import gesture.CrossPlatformScreenAction
import java.util.concurrent.CopyOnWriteArrayList

/** Screen actions reported by a cross-platform (Flutter, React Native) layer, waiting for the gesture at their position. */
class CrossPlatformActionStore {
    @JvmField
    val pending: MutableList<CrossPlatformScreenAction> = CopyOnWriteArrayList()
}

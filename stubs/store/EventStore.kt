// Stands in for Google datatransport's SynchronizationGuard under the name TaskRunnable casts to.
package store

typealias EventStore = app.cache.Cache

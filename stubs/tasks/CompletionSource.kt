// Stands in for Play services' TaskCompletionSource.
package tasks

typealias CompletionSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>

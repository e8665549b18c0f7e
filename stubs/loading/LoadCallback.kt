// Stands in for androidx.emoji2's MetadataRepoLoaderCallback.
package loading

interface LoadCallback {
    fun onFailed(throwable: Throwable?)
}

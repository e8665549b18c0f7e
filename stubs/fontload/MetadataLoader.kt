// Stands in for androidx.emoji2's MetadataRepoLoader.
package fontload

interface MetadataLoader {
    fun load(callback: LoaderCallback)
}

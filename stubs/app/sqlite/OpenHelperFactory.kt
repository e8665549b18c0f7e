// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Factory (builds an open helper from its configuration).
package app.sqlite

interface OpenHelperFactory {
    fun createVideoRenderer(videoRendererConfig: OpenHelperConfiguration): OpenHelper
}

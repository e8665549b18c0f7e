// Stand-in for media3's Loader.Loadable (a unit of loading work).
package app.loader

interface Loadable {
    fun load()
}

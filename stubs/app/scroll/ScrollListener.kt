// Stand-in for an outside library's scroll listener (scroll progress and reaching a limit).
package app.scroll

interface ScrollListener {
    fun onScrollLimit(position: Int, which: Int, limit: Int, reached: Boolean)
    fun onScrollProgress(position: Int, which: Int, limit: Int, progress: Int)
}

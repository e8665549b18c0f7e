// Stand-in for the Facebook SDK's suggested-events ViewOnClickListener (screen name and handled views).
package suggestedevents

open class SuggestedEventHandler(@JvmField val screenName: String) {
    companion object {
        @JvmField val handledViews: MutableSet<Int> = HashSet()
    }
}

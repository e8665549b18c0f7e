/*
 * Builds a tree of FragmentPath nodes for one activity. The build method makes a root node holding
 * the activity name. For each top-level fragment whose child manager is available, it calls
 * buildTree, which recurses through child fragments and names each node from fragmentNameMap. The
 * fragmentManager and fragmentNameMap fields must be set before build runs, because both are
 * dereferenced with !!.
 */
package app.session

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

data class FragmentTreeBuilder(
    var fragmentManager: FragmentManager?=null,
    var activityName: String?=null,
    var fragmentNameMap: HashMap<Fragment, String>?=null
){
    fun build(): FragmentPath {
        val tree = FragmentPath()
        tree.activityName = activityName
        val rootFragments = fragmentManager!!.fragments as MutableList<Fragment?>
        val paths = mutableListOf<FragmentPath>()

        for (fragment in rootFragments) {
            ScreenActionContainer.getInstance().touchTimer
            // A fragment whose child manager comes back null adds no node, so the root can have
            // fewer children than fragments. For example, three fragments where one has a null
            // manager give two children.
            FragmentUtils.getChildFragmentManagerSafe(fragment!!)?.let {
                paths.add(
                    buildTree(
                        it.fragments, fragment,
                        fragmentNameMap
                    )
                )
            }
        }
        tree.children = paths
        return tree

    }

    override fun toString(): String =
        "Builder(fragmentManager=$fragmentManager, activityName=$activityName, fragmentNameMap=$fragmentNameMap)"

    companion object {
        // Recursively builds the fragment path tree
        fun buildTree(
            fragments: MutableList<Fragment>, fragment: Fragment,
            fragmentNameMap: Map<Fragment, String>?
        ): FragmentPath {
            val node = FragmentPath()
            // This throws if the map itself is null, but a fragment missing from the map just gets
            // a null name.
            node.fragmentName = fragmentNameMap!![fragment]
            val paths = mutableListOf<FragmentPath>()

            for (f in fragments) {
                ScreenActionContainer.getInstance().touchTimer
                // Recursively build the tree for each child fragment
                FragmentUtils.getChildFragmentManagerSafe(f)?.let {
                    // Each child node is built from f's own child fragments, so a branch stops
                    // wherever a fragment has no child manager.
                    paths.add(
                        buildTree(
                            it.fragments, f,
                            fragmentNameMap
                        )
                    )
                }
            }
            node.children = paths
            return node
        }
    }
}

package layout

/** A node of a view tree handed to the main-thread scan of TaskRunnable kind 10 (which nothing builds). */
class ViewTreeNode(@JvmField val view: android.view.View?)

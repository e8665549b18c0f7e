package screenaction

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

import java.lang.reflect.Field
import java.util.Locale

import app.tracking.SemanticsRole

import model.EventSink
import gesture.GestureData
import model.ViewRootData

object ComposeSemanticsScanner {

    private var cachedActions: List<Pair<EventSink, String>> = emptyList()
    private var clipTop: Int = 0
    private var screenTag: String? = null
    private var useAndroidView: Boolean = false

    private val androidComposeViewClass: Class<*>? by lazy {
        try {
            Class.forName("androidx.compose.ui.platform.AndroidComposeView")
        } catch (e: Exception) {
            null
        }
    }

    // The SemanticsOwner held by AndroidComposeView, found by its type
    private val semanticsOwnerField: Field? by lazy {
        try {
            androidComposeViewClass?.declaredFields
                ?.firstOrNull { it.type == SemanticsOwner::class.java }
                ?.apply {
                    isAccessible = true
                }
        } catch (e: Exception) {
            null
        }
    }

    private val interactiveRoles = setOf(
        SemanticsRole.RADIO_BUTTON,
        SemanticsRole.BUTTON,
        SemanticsRole.EDIT_TEXT,
        SemanticsRole.IMAGE,
        SemanticsRole.SWITCH,
        SemanticsRole.SEEK_BAR,
        SemanticsRole.TEXT,
    )

    private fun buildScreenAction(
        node: SemanticsNode,
        config: SemanticsConfiguration,
        role: SemanticsRole,
        root: Point
    ): EventSink {
        val bounds = node.boundsInWindow
        // Bounds are shifted from window to screen coordinates and padded by 4 px on each side, so
        // a 100x40 node at window (10,20) with root (0,50) becomes Rect(6,66,114,114).
        val left = bounds.left.toInt() + root.x - 4
        val top = bounds.top.toInt() + root.y - 4
        val right = bounds.right.toInt() + root.x + 4
        val bottom = bounds.bottom.toInt() + root.y + 4

        val rect = Rect(left, top, right, bottom)
        // The label falls back from content description to first text to test tag, and is empty
        // when none is set.
        val name = (config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()
            ?: config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text
            ?: config.getOrNull(SemanticsProperties.TestTag)
            ?: "")

        // For example "Sign In Now" becomes "signinnow"; ids longer than 22 characters are cut.
        val id = name.replace(" ", "").lowercase(Locale.ROOT).take(22)
        val composedName = when {
            // A test tag, when present, takes the place of the derived id in the composed name.
            !screenTag.isNullOrEmpty() -> "$screenTag/${role.typeName}/${config.getOrNull(SemanticsProperties.TestTag) ?: id}"
            else -> "${role.typeName}/${config.getOrNull(SemanticsProperties.TestTag) ?: id}"
        }

        return EventSink(node.id, composedName, rect, 0, role.typeName, null, null).apply {
            setLabel(name)
            typeCode = role.typeCode
        }
    }

    /**
     * Any failure is logged and the actions gathered before it are still returned.
     */
    private fun collectActions(root: Point, node: SemanticsNode): List<Pair<EventSink, String>> {
        val actions = mutableListOf<Pair<EventSink, String>>()
        try {
            collectNode(root, actions, node)
        } catch (e: Exception) {
            Log.e("UXCam: Event", "Error collecting screen actions: ${e.message}", e)
        }
        return actions
    }

    private fun collectNode(
        root: Point,
        actions: MutableList<Pair<EventSink, String>>,
        node: SemanticsNode
    ) {
        try {
            // Nodes starting below the clip height or ending above the window top are skipped
            // along with their whole subtree.
            if (node.boundsInWindow.top > clipTop || node.boundsInWindow.bottom <= 0) return

            val config = node.config
            val role = SemanticsRole.classifyRole(config)

            if (role in interactiveRoles) {
                val emptyHint = getEmptyHint(role, config)
                val action = buildScreenAction(node, config, role, root)
                actions.add(action to emptyHint)
            }

            for (child in node.children) {
                collectNode(root, actions, child)
            }
        } catch (e: Exception) {
            Log.e("UXCam: Event", "Error traversing semantics node: ${e.message}", e)
        }
    }

    private fun rootSemanticsFromComposeView(composeView: ComposeView): SemanticsNode? {
        return runCatching {
            val androidComposeView =
                (composeView as ViewGroup).getChildAt(0) ?: return null
            val ownerField = getSemanticsOwner(androidComposeView) ?: return null
            ownerField.rootSemanticsNode
        }.onFailure {
            Log.e("UXCam: Event", "Failed to extract SemanticsNode from ComposeView: ${it.message}", it)
        }.getOrNull()
    }

    private fun rootSemanticsFromView(androidComposeView: View): SemanticsNode? {
        return runCatching {
            val owner = getSemanticsOwner(androidComposeView)
            owner?.rootSemanticsNode
        }.onFailure {
            Log.e("UXCam: Event", "Failed to extract SemanticsNode from AndroidComposeView: ${it.message}", it)
        }.getOrNull()
    }

    private fun getSemanticsOwner(androidComposeView: View): SemanticsOwner? {
        // Returns null when the field could not be found or the value is not a SemanticsOwner.
        return semanticsOwnerField?.get(androidComposeView) as? SemanticsOwner
    }

    /**
     * Depth-first search that returns the first ComposeView found and does not look inside it.
     */
    private fun findComposeView(group: ViewGroup): ComposeView? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ComposeView) return child
            if (child is ViewGroup) {
                val found = findComposeView(child)
                if (found != null) return found
            }
        }
        return null
    }

    private fun findAndroidComposeView(group: ViewGroup): View? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            // Matched by class name because the class is not referenced directly.
            if (child.javaClass.name == "androidx.compose.ui.platform.AndroidComposeView") {
                return child
            }
            if (child is ViewGroup) {
                val found = findAndroidComposeView(child)
                if (found != null) return found
            }
        }
        return null
    }

    private fun getEmptyHint(role: SemanticsRole, config: SemanticsConfiguration): String {
        return when (role) {
            SemanticsRole.RADIO_BUTTON -> {
                val text = config.getOrNull(SemanticsProperties.Text)
                // Only an unlabelled radio button gets a hint; every other case yields an empty
                // string.
                if (text.isNullOrEmpty()) {
                    "RadioButton has no label. Add click listener to wrapping Row/Column."
                } else {
                    ""
                }
            }
            else -> ""
        }
    }

    @JvmStatic
    fun scanScreen(
        tag: String?,
        viewRoot: ViewRootData,
        gestureData: GestureData,
        useResourceId: Boolean,
        onResult: (EventSink?) -> Unit
    ) {
        useAndroidView = useResourceId
        // A null tag is stored as an empty string, which keeps the screen tag out of composed
        // names.
        screenTag = tag ?: ""

        val viewGroup = viewRoot.view as? ViewGroup ?: run {
            onResult(null)
            return
        }

        // The clip height is taken from the first frame seen and then kept for later screens.
        if (clipTop == 0) {
            clipTop = viewRoot.frame.height()
        }

        // Semantics are read on the main thread; calls from other threads are posted there and the
        // result arrives asynchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { resolveGesture(viewGroup, gestureData, onResult) }
            return
        }

        resolveGesture(viewGroup, gestureData, onResult)
    }

    private fun resolveGesture(viewGroup: ViewGroup, gestureData: GestureData, onResult: (EventSink?) -> Unit) {
        val semanticsNode = if (useAndroidView) {
            findAndroidComposeView(viewGroup)?.let { rootSemanticsFromView(it) }
        } else {
            findComposeView(viewGroup)?.let { rootSemanticsFromComposeView(it) }
        } ?: run {
            onResult(null)
            return
        }

        val location = IntArray(2)
        viewGroup.getLocationOnScreen(location)
        val root = Point(location[0], location[1])

        // A completed gesture sets the shared action state to 2.
        if (gestureData.isComplete()) {
            ScreenActionTracker.actionState = 2
        }

        // When the cache is empty it is filled before the lookup so this gesture can be matched;
        // an empty scan leaves the old cache unchanged.
        val wasEmpty = cachedActions.isEmpty()
        if (wasEmpty) {
            val actions = collectActions(root, semanticsNode)
            if (actions.isNotEmpty()) {
                cachedActions = actions
            }
        }

        // The last matching entry wins; children are added after their parents, so the innermost
        // node containing the point is chosen.
        val result = cachedActions.findLast { (event, emptyMessage) ->
            if (event.bounds?.contains(gestureData.x, gestureData.y) == true) {
                Log.d("UXCam: Event", "\nCompose ScreenAction Detected: Name: ${event.name}, ID: ${event.id}")
                if (emptyMessage.isNotEmpty()) {
                    Log.w("UXCam: Event", emptyMessage)
                }
                true
            } else {
                false
            }
        }?.first

        // The cache is refreshed after the lookup when it was already filled
        if (!wasEmpty) {
            val actions = collectActions(root, semanticsNode)
            if (actions.isNotEmpty()) {
                cachedActions = actions
            }
        }

        onResult(result)
    }
}

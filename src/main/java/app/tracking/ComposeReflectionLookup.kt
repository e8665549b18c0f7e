package app.tracking

import android.util.Log
import android.view.View
import java.lang.reflect.Field
import java.lang.reflect.Method
import gesture.GestureData
import models.ViewRootData
import screenaction.ComposeSemanticsScanner

/**
 * Reflective lookups (Class/Field/Method) used by Compose tracking, selected by [kind].
 */
class ComposeReflectionLookup(
    val kind: Int
) : () -> Any? {
    /**
     * Each instance is a no-arg function whose result depends only on kind, so these constants act
     * as selectors for a single shared invoke.
     */
    companion object {
        val LISTENER_INFO_FIELD = ComposeReflectionLookup(4)
        val SEMANTICS_OWNER_FIELD = ComposeReflectionLookup(2)
        val SCAN_SCREEN_METHOD = ComposeReflectionLookup(3)
        val COMPOSE_VIEW_CLASS = ComposeReflectionLookup(1)
        val AVAILABILITY_CHECK = ComposeReflectionLookup(0)
    }

    /**
     * Any kind other than 0 to 3 falls through to the listener-info lookup, not an error.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> computeAvailabilityCheck()
        1 -> computeComposeViewClass()
        2 -> computeSemanticsOwnerField()
        3 -> computeScanScreenMethod()
        else -> computeListenerInfoField()
    }

    private fun computeAvailabilityCheck(): Boolean {
        val result = runCatching {
            val classLoader = TrackerConfig::class.java.classLoader
            // Passing false for initialize only checks that the classes can be found, without
            // running their static initializers.
            Class.forName("androidx.compose.ui.platform.ComposeView", false, classLoader)
            Class.forName("androidx.compose.ui.platform.AndroidComposeView", false, classLoader)
            Class.forName("androidx.compose.runtime.Composable", false, classLoader)
        }
        // Any failure yields false and is logged, where missing classes are info-level and
        // anything else is a warning. No failure yields true.
        return result.exceptionOrNull()?.let { throwable ->
            when (throwable) {
                is ClassNotFoundException -> Log.i(
                    "ComposeAvailability",
                    "Jetpack Compose not available - using standard view tracking"
                )
                is NoClassDefFoundError -> Log.i(
                    "ComposeAvailability",
                    "Compose classes not found - using standard view tracking"
                )
                else -> Log.w(
                    "ComposeAvailability",
                    "Error checking Compose availability: ${throwable.message}"
                )
            }
            false
        } ?: true
    }

    private fun computeComposeViewClass(): Class<*>? = runCatching {
        Class.forName("androidx.compose.ui.platform.AndroidComposeView")
    }.getOrNull()

    private fun computeSemanticsOwnerField(): Field? {
        // Unlike the other lookups this is not wrapped in runCatching, so a missing semanticsOwner
        // field throws NoSuchFieldException to the caller. A null class gives null.
        val owner = ComposeSemanticsScanner.androidComposeViewClass.value as Class<*>?
        return owner?.getDeclaredField("semanticsOwner")?.apply { isAccessible = true }
    }

    private fun computeListenerInfoField(): Field? = runCatching {
        View::class.java.getDeclaredField("mListenerInfo").apply {
            isAccessible = true
        }
    }.getOrNull()

    private fun computeScanScreenMethod(): Method? {
        return runCatching {
            // The lookup matches the exact parameter list, with a primitive boolean in fourth
            // place, so any signature change makes it return null.
            ComposeSemanticsScanner::class.java.getDeclaredMethod(
                "j",
                String::class.java,
                ViewRootData::class.java,
                GestureData::class.java,
                Boolean::class.javaPrimitiveType,
                Function1::class.java,
            )
        }.getOrNull()
    }
}

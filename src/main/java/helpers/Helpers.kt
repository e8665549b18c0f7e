/*
 * Stateless helpers: they map small integer codes to rotation degrees, exporter and signal names
 * or state names and back, and they assemble strings by appending pieces in a fixed order. Other
 * helpers make paired builder and registry calls, and one looks up legacy screen names through a
 * resolver cached on the session locator. The only shared state is that cached resolver.
 * degreesToRotation depends on rotationToDegrees, and stateFromName reverses stateToString for
 * codes 1..7.
 */
package helpers

import core.RecorderBuilder
import app.recording.SessionRecorder
import app.session.FragmentScreenTracker
import app.session.SessionEvent2
import naming.NameResolver
import registry.Registry
import descriptor.Descriptor
import holder.FloatHolder
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Intrinsics
import java.util.LinkedHashMap

object Helpers {

    /**
     * Returns the first code whose degree value matches, e.g. 180 gives 3. Any other value, such
     * as -90 or 360, throws IllegalArgumentException with the degrees in the message.
     */
    fun degreesToRotation(degrees: Int): Int {
        // Rotations are ordinals 1..4
        for (i in 1..4) {
            if (rotationToDegrees(i) == degrees) {
                return i
            }
        }
        throw IllegalArgumentException(app.recording.StringFormatter.prefixed(degrees, "Invalid rotation degrees specified: "))
    }

    /**
     * Codes outside 1..4 throw rather than fall back to a default; degreesToRotation only passes
     * codes in that range.
     */
    fun rotationToDegrees(rotation: Int): Int {
        return when (rotation) {
            1 -> 0
            2 -> 90
            3 -> 180
            4 -> 270
            else -> throw NullPointerException()
        }
    }

    /**
     * Shares its kind codes with getSignalName, e.g. kind 2 gives
     * "otel.sdk.exporter.metric_data_point" here and "data_point" there. Unknown kinds throw.
     */
    fun getExporterName(kind: Int): String {
        return when (kind) {
            1 -> "otel.sdk.exporter.span"
            2 -> "otel.sdk.exporter.metric_data_point"
            3 -> "otel.sdk.exporter.log"
            4 -> "TBD"
            else -> throw NullPointerException()
        }
    }

    fun getSignalName(kind: Int): String {
        return when (kind) {
            1 -> "span"
            2 -> "data_point"
            3 -> "log_record"
            4 -> "TBD"
            else -> throw NullPointerException()
        }
    }

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false, so first=1, second=2, flag=true gives
     * (1+1231)*2 = 2464. Int overflow wraps silently.
     */
    @JvmStatic
    fun combineHash(first: Int, second: Int, flag: Boolean): Int {
        return (first + flag.hashCode()) * second
    }

    /**
     * Mutates the caller's builder with both pairs, first then second, before building.
     */
    fun buildWithPairs(
        firstKey: Int,
        secondKey: Int,
        firstValue: String,
        secondValue: String,
        builder: RecorderBuilder
    ): SessionRecorder {
        builder.put(firstKey, firstValue)
        builder.put(secondKey, secondValue)
        return builder.build()
    }

    /**
     * Throws NullPointerException naming paramName when value is null; value is not used
     * otherwise, and the descriptor is built from text alone.
     */
    fun createDescriptor(value: String?, paramName: String, text: String): Descriptor {
        Intrinsics.checkNotNullParameter(value, paramName)
        return Descriptor(text)
    }

    @JvmStatic
    fun concatIntAndStrings(number: Int, prefix: String, suffix: String): String {
        // Example: (5, "a", "b") gives "a5b".
        return buildString {
            append(prefix)
            append(number)
            append(suffix)
        }
    }

    fun concatObject(value: Any?, prefix: String): String {
        return buildString {
            append(prefix)
            append(value)
        }
    }

    fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
        return buildString {
            append(prefix)
            append(fragment)
            append(suffix)
        }
    }

    /**
     * middle goes between the two numbers even though it is passed before them, e.g. ("x=", ",",
     * 1, 2) gives "x=1,2".
     */
    fun concatTwoInts(prefix: String, middle: String, first: Int, second: Int): String {
        return buildString {
            append(prefix)
            append(first)
            append(middle)
            append(second)
        }
    }

    fun concatThrowable(prefix: String, throwable: Throwable, middle: String, suffix: String): String {
        return buildString {
            append(prefix)
            // Appends the throwable's toString, which is its class name plus any message.
            append(throwable)
            append(middle)
            append(suffix)
        }
    }

    @JvmStatic
    fun appendLong(builder: StringBuilder, value: Long, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    fun appendBooleanChar(builder: StringBuilder, flag: Boolean, ch: Char): String {
        builder.append(flag)
        builder.append(ch)
        return builder.toString()
    }

    @JvmStatic
    fun startBuilder(count: Int, prefix: String, suffix: String): StringBuilder {
        val sb = StringBuilder(prefix)
        sb.append(count)
        sb.append(suffix)
        return sb
    }

    /**
     * After the null check it always returns a failure, so FloatHolder must be a Throwable for
     * Result.failure to accept it.
     */
    fun buildComponent(value: String?, paramName: String, first: String, second: String, third: String): Result<Any?> {
        Intrinsics.checkNotNullParameter(value, paramName)
        val holder = FloatHolder(first, second, third)
        return Result.failure(holder)
    }

    fun registerProvider(
        registry: Registry,
        key1: Class<*>,
        value1: Class<*>,
        key2: Class<*>,
        value2: Class<*>
    ) {
        registry.register(key1).provides(value1)
        registry.register(key2).provides(value2)
    }

    fun submitComponent(value: String?, paramName: String, first: String, second: String, third: String) {
        Intrinsics.checkNotNullParameter(value, paramName)
        val holder = FloatHolder(first, second, third)
        Result.failure<Any?>(holder)
    }

    /**
     * The result is passed through unchanged, and whatever the function returns is dropped.
     */
    fun invokeWith(failure: Result<Any?>, function: Function1<Result<Any?>, Any?>) {
        val result = failure
        function.invoke(result)
    }

    fun assertNull(o: Any?) {
        // Any non-null value throws ClassCastException; null returns normally.
        if (o != null) throw ClassCastException()
    }

    @JvmStatic
    fun stateToString(state: Int): String {
        return when (state) {
            1 -> "WAITING_FOR_DATA"
            2 -> "WAITING_FOR_VIDEO"
            3 -> "READY"
            4 -> "SCHEDULED"
            5 -> "IN_PROGRESS"
            6 -> "COMPLETED"
            7 -> "FAILED"
            else -> throw NullPointerException()
        }
    }

    /**
     * Same table as stateToString, but unknown codes give the literal text "null" instead of
     * throwing.
     */
    fun stateToStringOrNull(state: Int): String {
        return when (state) {
            1 -> "WAITING_FOR_DATA"
            2 -> "WAITING_FOR_VIDEO"
            3 -> "READY"
            4 -> "SCHEDULED"
            5 -> "IN_PROGRESS"
            6 -> "COMPLETED"
            7 -> "FAILED"
            else -> "null"
        }
    }

    /**
     * Unknown versions give the literal text "null".
     */
    fun versionToName(version: Int): String {
        return when (version) {
            1 -> "LEGACY"
            2 -> "LATEST"
            else -> "null"
        }
    }

    /**
     * Matching is exact and case-sensitive, so "ready" throws IllegalArgumentException. null
     * throws NullPointerException before any comparison.
     */
    @JvmStatic
    fun stateFromName(name: String?): Int {
        if (name == null) {
            throw NullPointerException("Name is null")
        }
        return when {
            name.equals("WAITING_FOR_DATA") -> 1
            name.equals("WAITING_FOR_VIDEO") -> 2
            name.equals("READY") -> 3
            name.equals("SCHEDULED") -> 4
            name.equals("IN_PROGRESS") -> 5
            name.equals("COMPLETED") -> 6
            name.equals("FAILED") -> 7
            else -> throw IllegalArgumentException("No enum constant com.uxcam.internals.ze.$name")
        }
    }

    fun getLegacyName(canonical: String): String? {
        try {
            val locator = SessionEvent2.instance()
            // Lazily creates the resolver once, under the locator's lock
            val resolver = locator.nameResolver ?: synchronized(locator) {
                locator.nameResolver ?: NameResolver(locator.nameSource()).also { locator.nameResolver = it }
            }
            // A source of another type throws ClassCastException here, which the catch below turns
            // into a null result.
            val tracker = resolver.source as FragmentScreenTracker?
            if (tracker != null) {
                // Returns null when the canonical name has no entry; any failure along the path
                // also ends in null.
                return (tracker.screenNameMap as LinkedHashMap<*, *>)[canonical] as String?
            }
        } catch (th: Throwable) {
        }
        return null
    }
}

/** Where legacy fragment names come from: the component's fragment screen tracker. */
private fun SessionEvent2.Companion.nameSource(): Any? = app.session.AppComponent.getInstance().getScreenTagManager()

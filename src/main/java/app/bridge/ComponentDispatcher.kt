/*
 * Each interface method of ComponentDispatcher branches on the `variant` fixed at construction, so
 * one class stands in for many small factories, callbacks and providers. Each method checks its
 * own set of variant numbers and falls back to a default branch for any other number. For example,
 * a dispatcher built with variant 5 takes the request-holder branch in `apply`, but
 * `getComponents` returns the `DefaultFactory` for it. No state is shared between calls, so the
 * methods can be called in any order; `setEnabled` only writes global flags.
 */
package app.bridge

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.datasource.BitmapUtil as BitmapDecoder
import callbacks.CallbackRegistry
import callbacks.CrashHandlerRegistry
import com.facebook.internal.FeatureManager as ReportScheduler
import com.facebook.internal.FeatureManager.Feature as ReportType
import executors.ExecutorsRegistrar
import com.google.firebase.messaging.i_2
import components.ComponentInstance
import components.ComponentProvider
import converters.ArrayConverter
import converters.Transforms
import converters.ValueList
import androidx.media3.common.ParserException as DecodeException
import dispatch.DefaultDispatcher
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as ErrorReporter
import events.EventSink
import executors.ExecutorRegistry
import factory.DefaultFactory
import handlers.ScopedHandler
import androidx.media3.exoplayer.image.ImageDecoderException as ImageException
import app.runtime.ContextInitializer
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import keys.ExecutorKey
import legacy.LegacyClient
import legacy.LegacyKeyStore
import listeners.ReportListener
import listeners.SafeParcelWriter
import app.core.SdkEventLogger
import com.google.android.datatransport.runtime.util.PriorityMapping as PriorityMapper
import com.facebook.FacebookSdk as ReportPolicy
import app.tracking2.ReportSettings
import app.tasks.RequestHolder
import app.recording.SessionRecorder
import sdk.init.InitTask
import tasks.TaskRunner
import time.TimeSource
import com.google.android.datatransport.runtime.TransportContext as TransportContextFactory

/**
 * Dispatches to one of several factory and callback behaviours selected by [variant].
 */
class ComponentDispatcher(@JvmField val variant: Int) :
    ComponentProvider, ScopedHandler, EventSink, TaskRunner, CrashHandlerRegistry {

    /**
     * Variants 0 to 3 build a single factory with no setup. Variant 4 first assembles the loader's
     * dependencies, and every other value gets a `DefaultFactory`.
     */
    override fun getComponents(): Array<ComponentInstance> = when (variant) {
        0 -> arrayOf(ViewFactory())
        1 -> arrayOf(ItemFactory())
        2 -> arrayOf(ListFactory(0))
        3 -> arrayOf(ProviderFactory())
        4 -> {
            // The time source starts at 0L, and the config starts with an empty `ValueList`.
            val timeSource = TimeSource(0L)
            val config = EntryConfig(0, ValueList.EMPTY)
            val key: ExecutorKey = ExecutorRegistry.DEFAULT_KEY
            arrayOf(ImageLoader(1, 1, key, timeSource, config))
        }
        else -> arrayOf(DefaultFactory())
    }

    /**
     * The argument is cast according to the variant: a `RequestHolder` for variant 5 and an
     * `SQLiteDatabase` for all others. A wrong type throws `ClassCastException`.
     */
    override fun apply(o1: Any?): Any = when (variant) {
        5 -> {
            val holder = o1 as RequestHolder
            // `prepare` runs before `holder.context.items` is read.
            holder.prepare()
            ArrayConverter.toArray(Transforms.transform(holder.context.items, InitTask(25)))
        }
        else -> (o1 as SQLiteDatabase)
            .rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts " +
                    "AS t, events AS e WHERE e.context_id = t._id",
                arrayOf()
            ).let { cursor ->
                val results = ArrayList<Any>()
                // `distinct` makes each transport context appear once, however many events refer
                // to it. Contexts with no events do not appear because of the join.
                try {
                    while (cursor.moveToNext()) {
                        results.add(
                            TransportContextFactory.builder().run {
                                // The column indexes follow the SELECT order, so index 0 (`_id`)
                                // is read by nothing here.
                                setBackendName(cursor.getString(1))
                                setPriority(PriorityMapper.valueOf(cursor.getInt(2)))
                                // A null extras column stays null. Otherwise the text is
                                // Base64-decoded with flag 0, which means default decoding.
                                setExtras(cursor.getString(3)?.let { Base64.decode(it, 0) })
                                build()
                            }
                        )
                    }
                } finally {
                    // Closing the cursor in `finally` releases it even if reading a row or
                    // building a context throws.
                    cursor.close()
                }
                results
            }
    }

    /**
     * Only a true argument has an effect. A false argument leaves every flag and registration as
     * it is, so nothing here turns a feature off.
     */
    override fun setEnabled(z: Boolean) {
        when (variant) {
            25 -> {
                // The three report checks run only when automatic app-event logging is also
                // enabled.
                if (z && ReportPolicy.getAutoLogAppEventsEnabled()) {
                    ReportScheduler.checkFeature(ReportType.CrashReport, i_2(24))
                    ReportScheduler.checkFeature(ReportType.ErrorReport, i_2(25))
                    ReportScheduler.checkFeature(ReportType.AnrReport, i_2(26))
                }
            }
            26 -> {
                // Registration is skipped while the error reporter marks `SafeParcelWriter` as
                // crashing. Any throwable from adding or refreshing is passed to the reporter
                // instead of escaping.
                if (z && !ErrorReporter.isObjectCrashing(SafeParcelWriter::class.java)) {
                    try {
                        CallbackRegistry.callbacks.add(ReportListener())
                        // The refresh runs after the listener is added, so the new listener is
                        // part of the refreshed set.
                        CallbackRegistry.refresh()
                    } catch (t: Throwable) {
                        ErrorReporter.handleThrowable(t, SafeParcelWriter::class.java)
                    }
                }
            }
            27 -> {
                if (z) ReportSettings.featureA = true
            }
            28 -> {
                if (z) ReportSettings.featureB = true
            }
            else -> {
                // Any variant other than 25 to 28 sets `featureC`.
                if (z) ReportSettings.featureC = true
            }
        }
    }

    /**
     * Variants 20, 21 and 22 read fields `a`, `c` and `b` in that order. Every other variant
     * returns the shared default dispatcher instance.
     */
    override fun create(initializer: ContextInitializer): Any? = when (variant) {
        20 -> ExecutorsRegistrar.a.get()
        21 -> ExecutorsRegistrar.c.get()
        22 -> ExecutorsRegistrar.b.get()
        else -> DefaultDispatcher.INSTANCE
    }

    @Throws(Exception::class)
    fun createPrimaryClient(context: Context, eventLogger: SdkEventLogger): SessionRecorder = when (variant) {
        // Only variant 17 builds a `SessionRecorder` directly. Every other variant builds a
        // `LegacyClient`, which the return type requires to be a `SessionRecorder`.
        17 -> SessionRecorder(context, eventLogger)
        else -> LegacyClient(context, eventLogger)
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    fun createSecureStore(context: Context): SdkEventLogger = when (variant) {
        // Only variant 15 builds an `SdkEventLogger` directly. Every other variant builds a
        // `LegacyKeyStore` in its place.
        15 -> SdkEventLogger(context)
        else -> LegacyKeyStore(context)
    }

    companion object {
        @JvmStatic
        @Throws(ImageException::class)
        fun decodeBitmap(bs: ByteArray, i: Int): Bitmap {
            try {
                // `C.LENGTH_UNSET` is passed as the length argument, while `i` is passed as the
                // input length.
                return BitmapDecoder.decode(bs, i, null, C.LENGTH_UNSET)
            } catch (decodeError: DecodeException) {
                // A decode failure is rethrown as an image exception that records both the array
                // size and the given input length. For example, a 512-byte array with `i` = 300
                // yields "(data.length = 512, input length = 300)".
                throw ImageException(
                    "Could not decode image data with BitmapFactory. (data.length = " +
                        bs.size + ", input length = " + i + ")",
                    decodeError
                )
            } catch (ioError: IOException) {
                // An I/O failure is wrapped without the length message.
                throw ImageException(ioError)
            }
        }
    }
}

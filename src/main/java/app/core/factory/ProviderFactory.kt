/*
 * Produces one of several values from a single untyped source object, choosing the value by the
 * integer tag given at construction. Each call to invoke casts the source to the type that the tag
 * expects, then builds or fetches the value. The values are a database open helper, an upload
 * router, a session verifier, an upload scheduler, a packed version number, descriptor data, a
 * checked preferences file, a view model and a Handler. One tag instead removes a file path from a
 * shared registry. No result is cached here, so each invoke repeats the work.
 */
package app.core.factory

import app.capture2.ScreenCapturer
import app.context.AppContext as ContextHolder
import app.delegate.DelegatingHandler
import app.recording.SessionRecorder
import app.session.RecordingHelper
import app.session.SessionVerifier
import app.session.UploadRouter
import app.session.VerificationManager
import app.session.SessionUploadScheduler as WorkManagerWrapper
import app.tasks.CancelStateManager

import filestore.FileRegistry

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import androidx.lifecycle.T_2
import androidx.lifecycle.W
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner as i0_2

import serial.DescriptorHashing
import serial.ObjectSerializer

import com.uxcam.screenaction.log.Verbose

import okhttp3.OkHttpClient.Builder as HttpClientBuilder

import java.io.File
import java.math.BigInteger
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Lambda

import app.framework.FrameworkOpenHelper as HelperConfig
import sqlite.OpenHelper
import version.VersionNumber
import lambdas.ActionFunction
import builders.DescriptorBuilders
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.DescriptorKind

// Builds the value selected by [i] from [source] when it is first asked for.
class ProviderFactory(val i: Int, val source: Any?) : Lambda<Any?>(0), () -> Any? {
   override fun invoke(): Any? {

      // Each tag casts source to a different type, so a tag paired with the wrong source throws
      // ClassCastException. Tags above 10 and negative tags all fall to the else branch.
      when (i) {

         0 -> {
            return ((source as ValueFactory).create())
         }

         1 -> {
            val helperConfig = source as HelperConfig

            val helper: OpenHelper

            // The database file goes to the no-backup directory when requested.
            helper = if (helperConfig.databaseName != null && helperConfig.useNoBackupDirectory) {
               // context is forced non-null here, so a null context, together with a database name
               // and the no-backup flag, throws NullPointerException.
               val file =
                  File(helperConfig.context!!.noBackupFilesDir, helperConfig.databaseName)
               OpenHelper(
                  helperConfig.context,
                  file.absolutePath,
                  DelegatingHandler(9),
                  helperConfig.callback,
                  helperConfig.allowDataLossOnRecovery
               )
            } else {
               // Without the flag, or with a null name, databaseName is passed through unchanged,
               // null included.
               OpenHelper(helperConfig.context, helperConfig.databaseName, DelegatingHandler(9), helperConfig.callback, helperConfig.allowDataLossOnRecovery)
            }
            // Write-ahead logging is set on the helper after construction and before it is
            // returned.
            helper.setWriteAheadLoggingEnabled(helperConfig.writeAheadLoggingEnabled)
            return (helper)
         }

         2 -> {

            val sessionRecorder: SessionRecorder = (source as SessionRecorder)
            // An UploadRouter already held in the recorder's second field is returned. Otherwise a
            // new one is built with a 30,000 ms connect timeout. It is not stored back, so later
            // calls build another one. A non-null second of any other type throws
            // ClassCastException.
            return (sessionRecorder.second as UploadRouter? ?: UploadRouter(CancelStateManager(
               HttpClientBuilder().apply {
                  val timeUnit = TimeUnit.MILLISECONDS
                  connectTimeout(30_000L, timeUnit)
               }.build()
            )))
         }

         3 -> {
            val h = (source as VerificationManager)

            return (SessionVerifier(h.context, h.uxConfigRepository, h.defaultEnvironmentProvider,
               h.apiServiceProvider, h.requestBuilder
            ))
         }

         4 -> {
            val holder = source as ContextHolder
            var value: WorkManagerWrapper? = null
            val context = holder.context as Context
            // Returns null when WorkManager is unavailable or when the scheduler constructor
            // throws.
            if (RecordingHelper.isWorkManagerAvailable(context)) {
               try {
                  value = WorkManagerWrapper(context)
               } catch (modulee: Exception) {
                  val logTag: Verbose.LogTag = Verbose.LogTag.SESSION_UPLOAD
                  // The failure is logged only when both the verbose and debug flags are on. If
                  // the log call itself fails, its stack trace is printed instead.
                  if (Verbose.verboseEnabled) {
                     if (Verbose.debugEnabled) {
                        try {
                           Verbose.Companion.logInternal(
                              "[DELEGATE] Failed to create WorkManagerWrapper: " + modulee.message,
                              Verbose.LogLevel.WARNING,
                              logTag
                           )
                        } catch (logFailure: Exception) {
                           logFailure.printStackTrace()
                        }
                     }
                  }
               }
               return (value)
            } else {
               return (null)
            }
         }

         5 -> {
            val file = source as File
            // The removal holds the registry's shared lock. An absent path leaves the registry
            // unchanged, and Unit is returned because there is no value to give.
            synchronized(FileRegistry.lock) {
               FileRegistry.paths.remove(file.absolutePath)
            }
            return (Unit)
         }

         // Packs the three parts into one number, 32 bits each.
         6 -> { return ((BigInteger.valueOf((source as VersionNumber).major.toLong()).shiftLeft(32).or(BigInteger.valueOf((source as VersionNumber).minor.toLong())).shiftLeft(32).or(BigInteger.valueOf((source as VersionNumber).patch.toLong())))) }

         // Hashes the descriptor together with its type parameters.
         7 -> return (DescriptorHashing.hashCodeOf((source as DescriptorImpl), (source as DescriptorImpl).typeParameters))

         8 -> {

            // The source is a function that yields the file. It runs on every call, and a result
            // that is not a File throws ClassCastException.
            val it = (source as () -> Any?).invoke() as File
            val str1 = "preferences_pb"
            // Only the text after the last dot is compared, so settings.preferences_pb passes and
            // settings.pb throws IllegalStateException.
            if (it.extension == str1) {
               return (it.absoluteFile)
            }
            val message = "File extension for file: $it does not match required extension for Preferences file: preferences_pb"
            throw IllegalStateException(message)
         }
         9 -> {
            // Goes through the owner's store, so repeated calls on one owner return the instance
            // already kept under that key.
            return ((ViewModelProvider((source as i0_2), T_2()).get("androidx.lifecycle.internal.SavedStateHandlesVM", W::class.java)))
         }

         10 -> {
            // Describes kotlin.Unit as an object kind with no element descriptors.
            return (DescriptorBuilders.buildDescriptor("kotlin.Unit", DescriptorKind.OBJECT, arrayOfNulls<Descriptor>(0), ActionFunction(8, (source as ObjectSerializer))))
         }

         else -> return ((Handler(((source as ScreenCapturer).lazyCache.value as HandlerThread).looper)))

      }
   }

}

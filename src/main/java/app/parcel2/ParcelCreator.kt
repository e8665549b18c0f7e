/*
 * Rebuilds framework and library Parcelable objects from a Parcel, choosing the target class by
 * the integer type fixed at construction. One ParcelCreator instance serves one type: newArray
 * allocates a correctly typed array for it, and createFromParcel reads one object of it. Most
 * branches follow the same safe-parcel pattern: read the object header to find where the object
 * ends, loop over field headers and dispatch on the field id, skip unknown ids, then check the
 * position ended exactly on that end before calling the target constructor. Other branches either
 * pass the Parcel to the class's own Parcel constructor or read a fixed sequence of raw values.
 * Types 0 through 28 each map to a different class, and any other value falls through to
 * UrlLinkFrame in both methods.
 */
package app.parcel2

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.os.ResultReceiver
import androidx.activity.result.ActivityResult
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableChar
import androidx.databinding.ObservableFloat
import androidx.databinding.ObservableLong
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.flac.PictureFrame
import androidx.media3.extractor.metadata.icy.IcyHeaders
import androidx.media3.extractor.metadata.id3.ApicFrame
import androidx.media3.extractor.metadata.id3.ChapterFrame
import androidx.media3.extractor.metadata.id3.CommentFrame
import androidx.media3.extractor.metadata.id3.InternalFrame
import androidx.media3.extractor.metadata.id3.PrivFrame
import androidx.media3.extractor.metadata.id3.UrlLinkFrame
import app.parcel2.Callbacks.CallbackDefaults
import app.parcel2.Callbacks.ResultCallback
import app.parcel2.Callbacks.ResultCallbackProxy
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.internal.BinderWrapper
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.zav
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest
import com.google.android.gms.common.server.converter.StringToIntConverter
import com.google.android.gms.common.server.converter.zaa
import com.google.android.gms.common.server.converter.zac
import com.google.android.gms.common.server.response.FastJsonResponse.Field
import com.google.android.gms.common.server.response.zal
import com.google.android.gms.common.server.response.zam
import com.google.android.material.internal.ParcelableSparseBooleanArray
import com.google.firebase.messaging.RemoteMessage

/**
 * type is read on every call and never changes, so one instance always produces the same class. A
 * creator built with, for example, 3 both allocates and reads ConnectionTelemetryConfiguration.
 * The writer side must have written that same class, because nothing in the parcel data is checked
 * against type.
 */
class ParcelCreator(@JvmField val type: Int): Parcelable.Creator<Any> {
    /**
     * Each branch builds a null-filled array whose runtime element type is the real class, then
     * casts it to Array<Any?>. JVM arrays are covariant, so the cast succeeds, but storing an
     * object of another class into the result throws ArrayStoreException. For example, newArray(2)
     * with type 5 gives a MediaMetadataCompat array of length 2. Any type outside 0..28, including
     * negatives, takes the else branch.
     */
    override fun newArray(size: Int): Array<Any?> {
        return when(type) {
            0 -> arrayOfNulls<zav?>(size) as Array<Any?>
            1 -> arrayOfNulls<RootTelemetryConfiguration?>(size) as Array<Any?>
            2 -> arrayOfNulls<BinderWrapper?>(size) as Array<Any?>
            3 -> arrayOfNulls<ConnectionTelemetryConfiguration?>(size) as Array<Any?>
            4 -> arrayOfNulls<MediaItem?>(size) as Array<Any?>
            5 -> arrayOfNulls<MediaMetadataCompat?>(size) as Array<Any?>
            6 -> arrayOfNulls<ObservableBoolean?>(size) as Array<Any?>
            7 -> arrayOfNulls<ObservableChar?>(size) as Array<Any?>
            8 -> arrayOfNulls<ObservableFloat?>(size) as Array<Any?>
            9 -> arrayOfNulls<ObservableLong?>(size) as Array<Any?>
            10 -> arrayOfNulls<ModuleAvailabilityResponse?>(size) as Array<Any?>
            11 -> arrayOfNulls<ModuleInstallResponse?>(size) as Array<Any?>
            12 -> arrayOfNulls<ApiFeatureRequest?>(size) as Array<Any?>
            13 -> arrayOfNulls<ParcelableSparseBooleanArray?>(size) as Array<Any?>
            14 -> arrayOfNulls<RemoteMessage?>(size) as Array<Any?>
            15 -> arrayOfNulls<ResultReceiver?>(size) as Array<Any?>
            16 -> arrayOfNulls<zaa?>(size) as Array<Any?>
            17 -> arrayOfNulls<zac?>(size) as Array<Any?>
            18 -> arrayOfNulls<zam?>(size) as Array<Any?>
            19 -> arrayOfNulls<zal?>(size) as Array<Any?>
            20 -> arrayOfNulls<ActivityResult?>(size) as Array<Any?>
            21 -> arrayOfNulls<EventMessage?>(size) as Array<Any?>
            22 -> arrayOfNulls<PictureFrame?>(size) as Array<Any?>
            23 -> arrayOfNulls<IcyHeaders?>(size) as Array<Any?>
            24 -> arrayOfNulls<ApicFrame?>(size) as Array<Any?>
            25 -> arrayOfNulls<ChapterFrame?>(size) as Array<Any?>
            26 -> arrayOfNulls<CommentFrame?>(size) as Array<Any?>
            27 -> arrayOfNulls<InternalFrame?>(size) as Array<Any?>
            28 -> arrayOfNulls<PrivFrame?>(size) as Array<Any?>
            else -> arrayOfNulls<UrlLinkFrame?>(size) as Array<Any?>
        }
    }

    /**
     * The when on type chooses the reader, and every branch returns exactly one object. In each
     * safe-parcel branch the fields may arrive in any order. A field that never appears keeps its
     * initial value (0, false or null) before the constructor call.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        when(type) {
            0 -> {
                // validateObjectHeader consumes the object header and returns the absolute data
                // position where this object's fields end. The loop below stops at that position.
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var i = 0
                var iBinder: IBinder? = null
                var connectionResult: ConnectionResult? = null
                var flag1 = false
                var flag2 = false
                // Each pass reads one field header. The SafeParcelReader call in the matching arm
                // then uses that header to read or skip exactly that field's bytes, so the
                // position always advances toward readHeader.
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> iBinder = SafeParcelReader.readIBinder(parcel, readInt)
                        '\u0003' -> connectionResult = SafeParcelReader.createParcelable(
                            parcel,
                            readInt,
                            ConnectionResult.CREATOR
                        ) as ConnectionResult?
                        '\u0004' -> flag1 = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0005' -> flag2 = SafeParcelReader.readBoolean(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                // ensureAtEnd throws if the fields did not end exactly at readHeader. This catches
                // a field whose length disagreed with the bytes actually read, instead of leaving
                // the parcel positioned mid-object for the next reader.
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Constructor argument order follows field ids 1 to 5 here. If the writer left out
                // field 2, iBinder is passed as null, and if it left out field 3, connectionResult
                // is null.
                return zav(i, iBinder, connectionResult, flag1, flag2)
            }
            1 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var i: Int = 0
                var flag1: Boolean = false
                var flag2: Boolean = false
                var i2: Int = 0
                var i3: Int = 0
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> flag1 = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0003' -> flag2 = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0004' -> i2 = SafeParcelReader.readInt(parcel, readInt)
                        '\u0005' -> i3 = SafeParcelReader.readInt(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Arguments are passed in field-id order, 1 through 5. Absent ints default to 0
                // and absent flags to false.
                return RootTelemetryConfiguration(i, flag1, flag2, i2, i3)
            }
            // The class's own Parcel constructor reads its data, so the layout is whatever that
            // constructor expects, not the safe-parcel header format.
            2 -> return BinderWrapper(parcel);
            3 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                // Here the arguments are not in field-id order: field 4 (iArr) and field 6 (iArr2)
                // are read separately from field 5 (i). The constructor call below places them
                // explicitly.
                var rootTelemetryConfiguration: RootTelemetryConfiguration? = null
                var iArr: IntArray? = null
                var iArr2: IntArray? = null
                var flag1 = false
                var flag2 = false
                var i = 0
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> rootTelemetryConfiguration = SafeParcelReader.createParcelable(
                            parcel,
                            readInt,
                            RootTelemetryConfiguration.CREATOR
                        ) as RootTelemetryConfiguration?
                        '\u0002' -> flag1 = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0003' -> flag2 = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0004' -> iArr = SafeParcelReader.createIntArray(parcel, readInt)
                        '\u0005' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0006' -> iArr2 = SafeParcelReader.createIntArray(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Field 1 must be present, because the !! throws NullPointerException when
                // rootTelemetryConfiguration is still null after the loop.
                return ConnectionTelemetryConfiguration(
                    rootTelemetryConfiguration!!,
                    flag1,
                    flag2,
                    iArr,
                    i,
                    iArr2
                )
            }
            // Cases 4 and 5 delegate to Parcel constructors, so reading and writing layout stays
            // inside those classes.
            4 -> return MediaItem(parcel);
            5 -> return MediaMetadataCompat(parcel);
            6 -> {
                // Only exactly 1 counts as true. A written 0, 2 or -1 all yield false.
                val z = parcel.readInt() == 1
                return ObservableBoolean().apply {
                    set(z)
                }
            }
            7 -> {
                // The char is stored as a whole int. toChar keeps the low 16 bits, so a written 65
                // becomes 'A', and 65601 (65536 + 65) also becomes 'A'.
                val c: Char = parcel.readInt().toChar()
                return ObservableChar().apply {
                    set(c)
                }
            }
            8 -> {
                // Cases 8 and 9 read a single raw primitive with no header, so the writer must
                // have written exactly one float or one long.
                val f = parcel.readFloat()
                return ObservableFloat().apply {
                    set(f)
                }
            }
            9 -> {
                val j = parcel.readLong()
                return ObservableLong().apply {
                    set(j)
                }
            }
            // The public constructor takes the boolean (id 1) first and the int (id 2) second.
            10 -> {
                // With only two known ids, a parcel that carries neither still passes ensureAtEnd
                // and yields (false, 0).
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var z = false
                var i: Int = 0
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> z = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0002' -> i = SafeParcelReader.readInt(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                return ModuleAvailabilityResponse(z, i)
            }
            11 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var i: Int = 0
                var flag1: Boolean = false
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> flag1 = SafeParcelReader.readBoolean(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Field 1 is the int and field 2 the flag, and they are passed to the constructor
                // in that same order.
                return ModuleInstallResponse(i, flag1)
            }
            12 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                // Field 1 is a typed list built with Feature.CREATOR, and it is required: the !!
                // below throws when it never appeared. The two strings stay null when absent.
                var arrayList: ArrayList<Feature?>? = null
                var z = false
                var createString: String? = null
                var createString2: String? = null
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> arrayList = SafeParcelReader.createTypedList(
                            parcel,
                            readInt,
                            Feature.CREATOR
                        )
                        '\u0002' -> z = SafeParcelReader.readBoolean(parcel, readInt)
                        '\u0003' -> createString = SafeParcelReader.createString(parcel, readInt)
                        '\u0004' -> createString2 = SafeParcelReader.createString(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                return ApiFeatureRequest(arrayList!!, z, createString, createString2)
            }
            13 -> {
                // The raw layout is a count, then an int array of keys, then a boolean array of
                // values, with no safe-parcel header.
                val readInt: Int = parcel.readInt()
                val parcelableSparseBooleanArray = ParcelableSparseBooleanArray(readInt)
                val iArr = IntArray(readInt)
                val zArr = BooleanArray(readInt)
                // readIntArray and readBooleanArray each check that the length stored in the
                // parcel equals the array's size and throw on a mismatch. This ties both arrays to
                // the same count.
                parcel.readIntArray(iArr)
                parcel.readBooleanArray(zArr)
                // Keys and values are paired by index. For example, keys [3, 7] with values [true,
                // false] put 3→true and 7→false. A count of 0 gives an empty array.
                for (i in 0 until readInt) {
                    parcelableSparseBooleanArray.put(iArr[i], zArr[i])
                }
                return parcelableSparseBooleanArray
            }
            14 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var bundle: Bundle? = null
                // Only field id 2 is read. Every other id, including 1, is skipped, so
                // RemoteMessage receives just the bundle, or null if that field is absent.
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0002' -> bundle = SafeParcelReader.createBundle(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                return RemoteMessage(bundle)
            }
            15 -> {
                // The receiver is created first and its mReceiver is filled in after the binder
                // has been resolved.
                val resultReceiver = ResultReceiver()
                // A null binder leaves resultCallback null, so the returned receiver has a null
                // mReceiver.
                val readStrongBinder: IBinder? = parcel.readStrongBinder()
                // value is read but not used
                val defaultValue: Int = CallbackDefaults.DEFAULT_VALUE
                var resultCallback: ResultCallback? = null
                if (readStrongBinder != null) {
                    // reuse a local implementation when present, otherwise wrap the remote binder
                    val localInterface: IInterface? =
                        readStrongBinder.queryLocalInterface(ResultCallback.DESCRIPTOR)
                    // queryLocalInterface returns a non-null object only when the binder lives in
                    // this process and was registered under ResultCallback.DESCRIPTOR. In that
                    // case the object is used directly, with no proxy.
                    if (localInterface != null && localInterface is ResultCallback) {
                        resultCallback = localInterface
                    } else {
                        // A remote binder is wrapped by setting the proxy's binder property. The
                        // proxy is what is then stored, not the raw binder.
                        resultCallback = ResultCallbackProxy().apply {
                            binder = readStrongBinder
                        }
                    }
                }
                // apply returns the same ResultReceiver instance after mReceiver is assigned.
                return resultReceiver.apply {
                    mReceiver = resultCallback
                }
            }
            16 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var i: Int = 0
                var stringToIntConverter: StringToIntConverter? = null
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> stringToIntConverter = SafeParcelReader.createParcelable(
                            parcel,
                            readInt,
                            StringToIntConverter.CREATOR
                        ) as StringToIntConverter?
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // The int is field 1 and the converter is field 2. A missing converter reaches the
                // zaa constructor as null.
                return zaa(i, stringToIntConverter)
            }
            17 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                var i: Int = 0
                var i2: Int = 0
                var createString: String? = null
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> createString = SafeParcelReader.createString(parcel, readInt)
                        '\u0003' -> i2 = SafeParcelReader.readInt(parcel, readInt)
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // The constructor order differs from field-id order: the int from field 3 (i2) is
                // passed second, and the string from field 2 is passed last.
                return zac(i, i2, createString)
            }
            18 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                // Field 3 is a nested object read with Field.CREATOR, and it stays null when
                // absent. Fields 1 and 2 are the int and the string.
                var field: Field? = null
                var str: String? = null
                var i: Int = 0
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> str = SafeParcelReader.createString(parcel, readInt)
                        '\u0003' -> field = SafeParcelReader.createParcelable(
                            parcel,
                            readInt,
                            Field.CREATOR
                        ) as Field?
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Arguments are passed to zam in field-id order 1, 2, 3.
                return zam(i, str, field)
            }
            19 -> {
                val readHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
                // Field 3 is a list whose elements are read with zam.CREATOR, so each element goes
                // through that class's own reader. The list stays null when the field is absent.
                var createTypedList: ArrayList<zam>? = null
                var i: Int = 0
                var createString: String? = null
                while (parcel.dataPosition() < readHeader) {
                    val readInt: Int = parcel.readInt()
                    when (readInt.toChar()) {
                        '\u0001' -> i = SafeParcelReader.readInt(parcel, readInt)
                        '\u0002' -> createString = SafeParcelReader.createString(parcel, readInt)
                        '\u0003' -> createTypedList = SafeParcelReader.createTypedList(
                            parcel,
                            readInt,
                            zam.CREATOR
                        )
                        else -> SafeParcelReader.skipUnknownField(parcel, readInt)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader)
                // Arguments are passed in field-id order, and absent fields arrive as 0 or null.
                return zal(i, createString, createTypedList)
            }
            20 -> {
                // The layout is the result code, then a presence int, then the Intent only if that
                // int is non-zero.
                val readInt: Int = parcel.readInt()
                // Kotlin evaluates arguments left to right, so the result code is read before the
                // presence int. A presence value of 0 gives a null Intent, and 1 reads a full
                // Intent through Intent.CREATOR.
                return ActivityResult(
                    readInt,
                    if (parcel.readInt() != 0) Intent.CREATOR.createFromParcel(parcel) else null
                )
            }
            // The remaining cases, including every type value not matched above, delegate to the
            // metadata classes' own Parcel constructors.
            21 -> return EventMessage(parcel);
            22 -> return PictureFrame(parcel);
            23 -> return IcyHeaders(parcel);
            24 -> return ApicFrame(parcel);
            25 -> return ChapterFrame(parcel);
            26 -> return CommentFrame(parcel);
            27 -> return InternalFrame(parcel);
            28 -> return PrivFrame(parcel);
            else -> return UrlLinkFrame(parcel);
        }
    }
}

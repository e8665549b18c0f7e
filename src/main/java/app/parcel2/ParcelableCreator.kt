/*
 * Rebuilds one of thirty parcelable classes from a Parcel, with the class chosen by the integer
 * given at construction, and allocates typed arrays for that same class. createFromParcel branches
 * on that integer. Most branches walk a SafeParcelReader-framed object field by field. The rest
 * either read raw values in a fixed order or pass the parcel to the target class's own Parcel
 * constructor. newArray uses the same numbering, so one type value picks matching classes in both
 * methods, while the companion writeServiceRequest emits the field layout that branch 3 reads
 * back.
 */
package app.parcel2

import android.accounts.Account
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.RatingCompat
import androidx.activity.result.IntentSenderRequest
import androidx.databinding.ObservableByte
import androidx.databinding.ObservableDouble
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableShort
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable
import androidx.media3.extractor.metadata.flac.VorbisComment
import androidx.media3.extractor.metadata.icy.IcyInfo
import androidx.media3.extractor.metadata.id3.BinaryFrame
import androidx.media3.extractor.metadata.id3.ChapterTocFrame
import androidx.media3.extractor.metadata.id3.GeobFrame
import androidx.media3.extractor.metadata.id3.MlltFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.images.WebImage
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.zax
import com.google.android.gms.common.internal.zzai
import com.google.android.gms.common.internal.zzj
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.android.gms.common.server.FavaDiagnosticsEntity
import com.google.android.gms.common.server.converter.StringToIntConverter
import com.google.android.gms.common.server.converter.zac
import com.google.android.gms.common.server.response.SafeParcelResponse
import com.google.android.gms.common.server.response.zal
import com.google.android.gms.common.server.response.zan
import com.google.android.gms.common.stats.WakeLockEvent
import com.google.android.material.internal.ParcelableSparseIntArray
import com.linecorp.linesdk.openchat.OpenChatRoomInfo
import com.google.common.collect.ImmutableList
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * One creator for many parcelable types; [type] selects which one is read or allocated.
 */
class ParcelableCreator(
    val type: Int
) : Parcelable.Creator<Any?> {

    /**
     * Every SafeParcelReader branch follows one pattern: read the object header to learn where the
     * object ends, loop over field headers until the position reaches that end, dispatch on the
     * field id, check the end, then build the object. Fields that never appear keep the defaults
     * set before the loop. The non-framed branches read raw values in the exact order they were
     * written, so moving any read call shifts every later value.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        return when (this.type) {
            0 -> {
                // validateObjectHeader consumes the object's own header and returns the absolute
                // position where its payload ends; that position bounds the loop below.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var scopes: Array<Scope>? = null
                var intField1 = 0
                var intField2 = 0
                var intField3 = 0
                // The loop stops once the position reaches end, so the fields may arrive in any
                // order and each id may appear more than once, with the last occurrence winning.
                while (parcel.dataPosition() < end) {
                    // Each field header carries the field id in its low 16 bits and the payload
                    // size in its high 16 bits. The reader calls receive the whole header so they
                    // can find that size.
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            intField2 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0003' -> {
                            intField3 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0004' -> {
                            // The typed array stays null when field 4 is absent.
                            scopes = (SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR) as Array<Scope>)
                        }
                        else -> {
                            // Unknown ids are skipped over using their encoded size, so a parcel
                            // with extra fields still reads correctly; here only ids 1 to 4 are
                            // consumed.
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                // ensureAtEnd checks that reading stopped exactly at end. If a field's size ran
                // past the object, it throws instead of letting a partially read object through.
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Absent int fields reach zax as 0, and absent scopes reach it as null.
                zax(intField1, intField2, intField3, scopes)
            }
            1 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Only field 1 is read; any other id is skipped and the value defaults to 0.
                zzai(intField1)
            }
            // Field 3 is an int and fields 1, 2 and 4 are objects. Each object stays null when its
            // id never appears.
            2 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var bundle: Bundle? = null
                var configuration: ConnectionTelemetryConfiguration? = null
                var intField3 = 0
                var features: Array<Feature>? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            bundle                      = SafeParcelReader.createBundle(parcel, header)
                        }
                        '\u0002' -> {
                            features                    = (SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>)
                        }
                        '\u0003' -> {
                            intField3                   = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0004' -> {
                            // createParcelable reads a nested object through the given CREATOR,
                            // bounded by this field's size.
                            configuration               = (SafeParcelReader.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR) as ConnectionTelemetryConfiguration)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Here the object is created empty and its four fields are assigned after parsing,
                // instead of being passed to a constructor. Values that were never read are
                // assigned as null, or 0 for the int.
                val result = zzj()
                result.d = bundle
                result.e = features
                result.i = intField3
                result.v = configuration
                return result
            }
            // This branch has the widest field set and pairs with writeServiceRequest in the
            // companion. Any id added or renumbered here must change there too.
            3 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // Unlike every other branch, the bundle starts as an empty Bundle rather than
                // null, so a request without field 7 still carries a non-null bundle.
                var bundle: Bundle? = Bundle()
                // The scopes array and both feature arrays start from values held on
                // GetServiceRequest. A parcel that lacks field 6, 10 or 11 passes those values
                // through instead of null.
                var scopes: Array<Scope>? = GetServiceRequest.d0
                var featuresField11: Array<Feature>? = GetServiceRequest.e0
                var stringField4: String? = null
                var binder: IBinder? = null
                var account: Account? = null
                var stringField15: String? = null
                var intField1 = 0
                var intField2 = 0
                var intField3 = 0
                var boolField12 = false
                var intField13 = 0
                var boolField14 = false
                // featuresField10 starts from the same array as featuresField11. Fields 10 and 11
                // then overwrite the two independently.
                var featuresField10 = featuresField11
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // Ids are matched as characters, so '\b', '\n' and '\r' below stand for ids 8,
                    // 10 and 13. There is no case for id 9, and writeServiceRequest writes no
                    // field 9 either.
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            intField2 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0003' -> {
                            intField3 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0004' -> {
                            stringField4 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u0005' -> {
                            binder = SafeParcelReader.readIBinder(parcel, header)
                        }
                        '\u0006' -> {
                            scopes = (SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR) as Array<Scope>)
                        }
                        '\u0007' -> {
                            bundle = SafeParcelReader.createBundle(parcel, header)
                        }
                        '\b' -> {
                            // The account stays null unless field 8 is present.
                            account = (SafeParcelReader.createParcelable(parcel, header, Account.CREATOR) as Account)
                        }
                        '\n' -> {
                            featuresField10 = (SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>)
                        }
                        '\u000b' -> {
                            featuresField11 = (SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR) as Array<Feature>)
                        }
                        '\u000c' -> {
                            boolField12 = SafeParcelReader.readBoolean(parcel, header)
                        }
                        '\r' -> {
                            intField13 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u000e' -> {
                            boolField14 = SafeParcelReader.readBoolean(parcel, header)
                        }
                        '\u000f' -> {
                            stringField15 = SafeParcelReader.createString(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                // Fourteen values go to the constructor in ascending id order with 9 left out. The
                // reader and the companion writer must keep the same ids for a round trip to
                // rebuild an equal request.
                SafeParcelReader.ensureAtEnd(parcel, end)
                return GetServiceRequest(intField1, intField2, intField3, stringField4, binder, scopes, bundle, account, featuresField10, featuresField11, boolField12, intField13, boolField14, stringField15)
            }
            // The framework MediaDescription is read with its own CREATOR and then converted. If
            // that creator yields null, this branch returns null instead of a compat object.
            4 -> {
                val created: MediaDescription? =
                    MediaDescription.CREATOR.createFromParcel(parcel)
                if (created != null) {
                    val mediaDescription: MediaDescription = created
                    val id: String? = android.support.v4.media.a_2.g(mediaDescription)
                    val firstText: CharSequence? = android.support.v4.media.a_2.i(mediaDescription)
                    val secondText: CharSequence? = android.support.v4.media.a_2.h(mediaDescription)
                    val thirdText: CharSequence? = android.support.v4.media.a_2.c(mediaDescription)
                    val bitmap: Bitmap? = android.support.v4.media.a_2.e(mediaDescription)
                    val uri: Uri? = android.support.v4.media.a_2.f(mediaDescription)
                    // The extras bundle is passed through b_2.w before its keys are inspected.
                    // When there is no bundle, it stays null.
                    var bundle: Bundle? = android.support.v4.media.a_2.d(mediaDescription)
                    if (bundle != null) {
                        bundle = android.support.v4.media.session.b_2.w(bundle)
                    }
                    val mediaUri: Uri?
                    val bundleUri: Uri?
                    if (bundle != null) {
                        // The cast accepts only a Uri or null under that key. Any other Parcelable
                        // stored there makes the cast throw ClassCastException.
                        bundleUri = bundle.getParcelable<Parcelable>("android.support.v4.media.description.MEDIA_URI") as Uri?
                    } else {
                        bundleUri = null
                    }
                    // A media URI carried in the bundle wins; its marker keys are then dropped from the bundle
                    if (bundleUri != null) {
                        mediaUri = bundleUri
                        // bundle!! cannot fail here, because bundleUri can only be non-null when
                        // bundle was non-null. With the flag present and a size of 2, the bundle
                        // holds only the URI and the flag, so it becomes null. For example, a
                        // bundle with those two keys plus "k" has size 3 and keeps only "k" after
                        // both removals.
                        if (bundle!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && bundle.size() == 2) {
                            bundle = null
                        } else {
                            bundle.remove("android.support.v4.media.description.MEDIA_URI")
                            bundle.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    } else {
                        // When the bundle carries no URI, the media URI comes from b_2.a applied
                        // to the description itself.
                        mediaUri = android.support.v4.media.b_2.a(mediaDescription)
                    }
                    // The eight values go to MediaDescriptionCompat in the order they were
                    // fetched. The original MediaDescription is then assigned to the result's X
                    // before the result is returned.
                    val compat =
                        MediaDescriptionCompat(id, firstText, secondText, thirdText, bitmap, uri, bundle, mediaUri)
                    compat.X = mediaDescription
                    compat
                } else {
                    null
                }
            }
            // This branch is not framed: an int and then a float are read straight from the
            // parcel.
            5 -> {
                // The int is read first because it comes first in the parcel, even though
                // RatingCompat takes the float first. Swapping the two reads would misread both
                // values.
                val intValue = parcel.readInt()
                val floatValue = parcel.readFloat()
                return RatingCompat(floatValue, intValue)
            }
            6 -> {
                return ObservableByte().apply { this.set(parcel.readByte()) }
            }
            7 -> {
                return ObservableDouble().apply { this.set(parcel.readDouble()) }
            }
            8 -> {
                // Each Observable branch reads a single raw value and sets it on a freshly created
                // holder.
                return ObservableInt().apply { this.set(parcel.readInt()) }
            }
            9 -> {
                // The short travels as a full int and is narrowed here, keeping only the low 16
                // bits. For example, 70000 becomes 4464 and 40000 becomes -25536.
                return ObservableShort().apply { this.set(parcel.readInt().toShort()) }
            }
            10 -> {
                // Only field 1, a PendingIntent, is read. It stays null when absent and is passed
                // as null to ModuleInstallIntentResponse.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var pendingIntent: PendingIntent? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> pendingIntent =
                            (SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return ModuleInstallIntentResponse(pendingIntent)
            }
            11 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var intField2 = 0
                // Fields 3 and 4 are read as nullable Long objects, so an absent field reaches the
                // constructor as null rather than 0.
                var longField3: Long? = null
                var longField4: Long? = null
                var intField5 = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            intField2 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0003' -> {
                            longField3 = SafeParcelReader.readLongObject(parcel, header)
                        }
                        '\u0004' -> {
                            longField4 = SafeParcelReader.readLongObject(parcel, header)
                        }
                        '\u0005' -> {
                            intField5 = SafeParcelReader.readInt(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The five values are passed in field-id order, 1 through 5.
                return ModuleInstallStatusUpdate(intField1, intField2, longField3, longField4, intField5)
            }
            12 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var intField3 = 0
                // The Uri from field 2 stays null when absent. WebImage takes the fields in id
                // order 1, 2, 3, 4.
                var uri: Uri? = null
                var intField4 = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            uri = (SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR) as Uri)
                        }
                        '\u0003' -> {
                            intField3 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0004' -> {
                            intField4 = SafeParcelReader.readInt(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return WebImage(intField1, uri, intField3, intField4)
            }
            // This layout is a count, then the key array, then the value array. Each array carries
            // its own length prefix, which readIntArray consumes.
            13 -> {
                val readInt = parcel.readInt()
                // The count serves both as the sparse array's initial capacity and as the length
                // of both arrays. A negative count makes the IntArray allocation throw
                // NegativeArraySizeException.
                val sparseIntArray = ParcelableSparseIntArray(readInt)
                val keys = IntArray(readInt)
                val values = IntArray(readInt)
                // Parcel.readIntArray throws when the length stored in the parcel differs from the
                // array's length. A count that disagrees with either array therefore fails instead
                // of silently truncating.
                parcel.readIntArray(keys)
                parcel.readIntArray(values)
                for (i in 0 until readInt) {
                    // Pairs are inserted by index, so keys[i] is stored with values[i]. A count of
                    // 0 inserts nothing and returns an empty array.
                    sparseIntArray.put(keys[i], values[i])
                }
                return sparseIntArray
            }
            14 -> {
                // Two raw strings are read in order, and either may be null when passed on.
                return OpenChatRoomInfo(parcel.readString(), parcel.readString())
            }
            15 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var intField3 = 0
                var stringField2: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            stringField2 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u0003' -> {
                            intField3 = SafeParcelReader.readInt(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The !! makes field 2 required. A parcel without it throws NullPointerException
                // even after the end check has passed.
                return FavaDiagnosticsEntity(intField1, stringField2!!, intField3)
            }
            16 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var entries: ArrayList<zac>? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            // createTypedList builds the list through zac.CREATOR and leaves
                            // entries null when field 2 is absent.
                            entries = SafeParcelReader.createTypedList(parcel, header, zac.CREATOR)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The int from field 1 and the possibly null list go to StringToIntConverter in
                // that order.
                return StringToIntConverter(intField1, entries)
            }
            17 -> {
                // The string is read first because it precedes the int in the parcel. Kotlin
                // evaluates arguments left to right and AppInfoTable takes the int first, so the
                // string read is hoisted out of the call to keep the order. A null string throws
                // here at the !!.
                val readString: String = parcel.readString()!!
                return AppInfoTable(parcel.readInt(), readString)
            }
            18 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var entries: ArrayList<zal>? = null
                var intField1 = 0
                var stringField3: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            // The entries list is built through zal.CREATOR and stays null when
                            // absent.
                            entries = SafeParcelReader.createTypedList(parcel, header, zal.CREATOR)
                        }
                        '\u0003' -> {
                            stringField3 = SafeParcelReader.createString(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The arguments go to zan in id order 1, 3, 2, not in the order the fields are
                // read.
                return zan(intField1, stringField3, entries)
            }
            // Field 2 is not decoded here. Its raw bytes are kept as a separate Parcel for
            // SafeParcelResponse.
            19 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var zanData: zan? = null
                var response: Parcel? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            // Copy the raw field bytes into a parcel of their own and skip past them
                            val size = SafeParcelReader.readSize(parcel, header)
                            // At this point the position is the first byte of the field's payload,
                            // because readSize has already consumed the header's size information.
                            val dataPosition = parcel.dataPosition()
                            // An empty payload leaves response null rather than producing an empty
                            // Parcel.
                            if (size == 0) {
                                response = null
                            } else {
                                val copy = Parcel.obtain()
                                // appendFrom copies exactly size bytes starting at the payload.
                                // For example, with a size of 24 at position 100, bytes 100
                                // through 123 go into the new parcel.
                                copy.appendFrom(parcel, dataPosition, size)
                                // Setting the position past the copied bytes leaves the source at
                                // the next field header, so the loop resumes correctly. Without
                                // this step the loop would read payload bytes as headers.
                                parcel.setDataPosition(dataPosition + size)
                                // The new Parcel is handed to SafeParcelResponse and is not
                                // recycled here.
                                response = copy
                            }
                        }
                        '\u0003' -> {
                            // The nested zan is read through its own CREATOR and stays null when
                            // field 3 is absent.
                            zanData = (SafeParcelReader.createParcelable(parcel, header, zan.CREATOR) as zan)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return SafeParcelResponse(intField1, response, zanData)
            }
            // This branch is not framed: two parcelables and then two ints are read in a fixed
            // order.
            20 -> {
                val parcelable: Parcelable? = parcel.readParcelable(
                    IntentSender::class.java.getClassLoader()
                )
                // The IntentSender is required, so a null read throws at the !!. The Intent read
                // after it may be null.
                val intentSender: IntentSender = parcelable!! as IntentSender
                val parcelable2: Parcelable? = parcel.readParcelable(
                    Intent::class.java.getClassLoader()
                )
                // The two ints are read left to right in argument order, so the first int read
                // becomes the third constructor argument.
                return IntentSenderRequest(
                    intentSender,
                    parcelable2 as Intent?,
                    parcel.readInt(),
                    parcel.readInt()
                )
            }
            // Ids 3, 7 and 9 have no case and are skipped. Every absent field keeps its zero,
            // false or null default.
            21 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var intField1 = 0
                var intField5 = 0
                var intField11 = 0
                var intField14 = 0
                var boolField18 = false
                var stringField4: String? = null
                var stringList: ArrayList<String>? = null
                var stringField12: String? = null
                var stringField10: String? = null
                var stringField13: String? = null
                var stringField17: String? = null
                var longField2 = 0L
                var longField8 = 0L
                var longField16 = 0L
                var floatField15 = 0.0f
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> {
                            intField1 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0002' -> {
                            longField2 = SafeParcelReader.readLong(parcel, header)
                        }
                        '\u0004' -> {
                            stringField4 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u0005' -> {
                            intField5 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u0006' -> {
                            // createStringList yields the list for field 6, which stays null when
                            // absent.
                            stringList = SafeParcelReader.createStringList(parcel, header)
                        }
                        '\b' -> {
                            longField8 = SafeParcelReader.readLong(parcel, header)
                        }
                        '\n' -> {
                            stringField10 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u000b' -> {
                            intField11 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u000c' -> {
                            stringField12 = SafeParcelReader.createString(parcel, header)
                        }
                        '\r' -> {
                            stringField13 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u000e' -> {
                            intField14 = SafeParcelReader.readInt(parcel, header)
                        }
                        '\u000f' -> {
                            floatField15 = SafeParcelReader.readFloat(parcel, header)
                        }
                        '\u0010' -> {
                            longField16 = SafeParcelReader.readLong(parcel, header)
                        }
                        '\u0011' -> {
                            stringField17 = SafeParcelReader.createString(parcel, header)
                        }
                        '\u0012' -> {
                            boolField18 = SafeParcelReader.readBoolean(parcel, header)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, header)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The arguments follow WakeLockEvent's parameter order, not field-id order. After
                // ids 1 and 2 come ids 11, 4, 5, 6, 12, 8, 14, 10, 13, 15, 16, 17 and 18.
                return WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringList, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17, boolField18)
            }
            // Types 22 through 27 pass the parcel to the class's own Parcel constructor, which
            // does all of the reading.
            22 -> {
                return VorbisComment(parcel)
            }
            23 -> {
                return IcyInfo(parcel)
            }
            24 -> {
                return BinaryFrame(parcel)
            }
            25 -> {
                return ChapterTocFrame(parcel)
            }
            26 -> {
                return GeobFrame(parcel)
            }
            27 -> {
                return MlltFrame(parcel)
            }
            28 -> {
                // The id is required and the text may be null. The string array that follows is
                // also required, and ImmutableList.copyOf turns it into an unmodifiable list.
                val id: String = parcel.readString()!!
                val text: String? = parcel.readString()
                val values = parcel.createStringArray()
                return TextInformationFrame(
                    id,
                    text,
                    ImmutableList.copyOf(values!!)
                )
            }
            else -> {
                // Any type not matched above, including negative values and values over 28, reads
                // a MotionPhotoMetadata. newArray falls back to the same class.
                return MotionPhotoMetadata(parcel)
            }
        }
    }

    /**
     * newArray maps each type to the same class that createFromParcel builds, so the two lists
     * must change together.
     */
    override fun newArray(size: Int): Array<Any?> {
        // The cast to Array<Any?> is unchecked. Each array keeps its real element type at runtime,
        // so storing an object of another class in it throws ArrayStoreException. A negative size
        // makes arrayOfNulls throw.
        return when (this.type) {
            0 -> arrayOfNulls<zax>(size)
            1 -> arrayOfNulls<zzai>(size)
            2 -> arrayOfNulls<zzj>(size)
            3 -> arrayOfNulls<GetServiceRequest>(size)
            4 -> arrayOfNulls<MediaDescriptionCompat>(size)
            5 -> arrayOfNulls<RatingCompat>(size)
            6 -> arrayOfNulls<ObservableByte>(size)
            7 -> arrayOfNulls<ObservableDouble>(size)
            8 -> arrayOfNulls<ObservableInt>(size)
            9 -> arrayOfNulls<ObservableShort>(size)
            10 -> arrayOfNulls<ModuleInstallIntentResponse>(size)
            11 -> arrayOfNulls<ModuleInstallStatusUpdate>(size)
            12 -> arrayOfNulls<WebImage>(size)
            13 -> arrayOfNulls<ParcelableSparseIntArray>(size)
            14 -> arrayOfNulls<OpenChatRoomInfo>(size)
            15 -> arrayOfNulls<FavaDiagnosticsEntity>(size)
            16 -> arrayOfNulls<StringToIntConverter>(size)
            17 -> arrayOfNulls<AppInfoTable>(size)
            18 -> arrayOfNulls<zan>(size)
            19 -> arrayOfNulls<SafeParcelResponse>(size)
            20 -> arrayOfNulls<IntentSenderRequest>(size)
            21 -> arrayOfNulls<WakeLockEvent>(size)
            22 -> arrayOfNulls<VorbisComment>(size)
            23 -> arrayOfNulls<IcyInfo>(size)
            24 -> arrayOfNulls<BinaryFrame>(size)
            25 -> arrayOfNulls<ChapterTocFrame>(size)
            26 -> arrayOfNulls<GeobFrame>(size)
            27 -> arrayOfNulls<MlltFrame>(size)
            28 -> arrayOfNulls<TextInformationFrame>(size)
            else -> arrayOfNulls<MotionPhotoMetadata>(size)
        } as Array<Any?>

    }

    companion object {

        @JvmStatic
        fun writeServiceRequest(
            getServiceRequest: GetServiceRequest, // com.google.android.gms.common.internal.GetServiceRequest
            parcel: Parcel, // android.os.Parcel
            flags: Int
        ) {
            // beginObjectHeader writes a placeholder object header and returns its position.
            // finishObjectHeader fills in the total size at the end, so every field write must sit
            // between these two calls.
            val start = SafeParcelWriter.beginObjectHeader(parcel)
            val getServiceRequest_field1_int: Int = getServiceRequest.d
            // Fixed-size fields write their header directly: field id 1 with a 4-byte payload,
            // followed by the int itself, which is the form readInt expects.
            SafeParcelWriter.writeHeader(parcel, 1, 4)
            parcel.writeInt(getServiceRequest_field1_int)
            val getServiceRequest_field2_int: Int = getServiceRequest.e
            SafeParcelWriter.writeHeader(parcel, 2, 4)
            parcel.writeInt(getServiceRequest_field2_int)
            val getServiceRequest_field3_int: Int =
                getServiceRequest.i
            SafeParcelWriter.writeHeader(parcel, 3, 4)
            parcel.writeInt(getServiceRequest_field3_int)
            // Passing false means a null string is left out entirely. The reader then keeps its
            // null default for field 4, and the same applies to field 15 below.
            SafeParcelWriter.writeString(
                parcel,
                4,
                getServiceRequest.v,
                false
            )
            // Field 5 carries the binder that branch 3 reads with readIBinder.
            SafeParcelWriter.writeIBinder(parcel, 5, getServiceRequest.w)
            SafeParcelWriter.writeTypedArray(
                parcel,
                6,
                getServiceRequest.U,
                flags
            )
            SafeParcelWriter.writeBundle(parcel, 7, getServiceRequest.V)
            // Field 8 is the account, written with the caller's flags. As with the strings, false
            // omits the field when the value is null.
            SafeParcelWriter.writeParcelable(
                parcel,
                8,
                getServiceRequest.W,
                flags,
                false
            )
            // Ids jump from 8 to 10, so field 9 is never written. This matches the reader, which
            // has no case for 9.
            SafeParcelWriter.writeTypedArray(
                parcel,
                10,
                getServiceRequest.X,
                flags
            )
            SafeParcelWriter.writeTypedArray(
                parcel,
                11,
                getServiceRequest.Y,
                flags
            )
            val getServiceRequest_field12_bool: Boolean =
                getServiceRequest.Z
            SafeParcelWriter.writeHeader(parcel, 12, 4)
            // Booleans are written as an int 1 or 0 under a size-4 header, which readBoolean turns
            // back into true or false.
            parcel.writeInt(if (getServiceRequest_field12_bool) 1 else 0)
            val getServiceRequest_field13_int: Int =
                getServiceRequest.a0
            SafeParcelWriter.writeHeader(parcel, 13, 4)
            parcel.writeInt(getServiceRequest_field13_int)
            val getServiceRequest_field14_bool: Boolean =
                getServiceRequest.b0
            SafeParcelWriter.writeHeader(parcel, 14, 4)
            parcel.writeInt(if (getServiceRequest_field14_bool) 1 else 0)
            SafeParcelWriter.writeString(
                parcel,
                15,
                getServiceRequest.c0,
                false
            )
            // Closing the header fixes the object's length. The reader's validateObjectHeader
            // turns that length into the end position that bounds its loop.
            SafeParcelWriter.finishObjectHeader(parcel, start)
        }
    }
}

/*
 * Rebuilds one of thirty classes from a Parcel, picking the class by the integer passed to
 * ParcelCreators. Most branches read the SafeParcel layout: validateObjectHeader returns the
 * position where the object ends, a loop reads one header per field and dispatches on its id, ids
 * that are not listed are skipped, and the position must land exactly on that end before the
 * constructor runs. The other branches pass the parcel to the class's own constructor or read
 * values one after another in a fixed order with no headers. newArray maps the same numbers to the
 * same classes, so the two when blocks must stay in step.
 */
package app.parcel

import android.accounts.Account
import android.app.PendingIntent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import androidx.versionedparcelable.ParcelImpl
import app.recording.StringFormatter
import com.facebook.AccessToken
import com.facebook.AuthenticationTokenClaims
import com.facebook.FacebookRequestError
import com.facebook.Profile
import com.google.android.gms.auth.AccountChangeEventsRequest
import com.google.android.gms.auth.TokenData
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData
import com.google.android.gms.auth.api.accounttransfer.zzo
import com.google.android.gms.auth.api.accounttransfer.zzs
import com.google.android.gms.auth.api.accounttransfer.zzu
import com.google.android.gms.auth.api.accounttransfer.zzw
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest
import com.google.android.gms.auth.api.identity.SavePasswordRequest
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.auth.api.identity.SignInPassword
import com.google.android.gms.auth.api.proxy.ProxyResponse
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.data.BitmapTeleporter
import com.google.android.gms.common.internal.ClientIdentity
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.zzr
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.google.android.material.badge.BadgeState
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineGroup
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.internal.pkce.PKCECode
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException as ParcelOverreadException
import java.util.Locale
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

/**
 * Creates one of several parcelable types from a parcel, chosen by [type].
 */
class ParcelCreators<T>(val type: Int): Parcelable.Creator<T> {
    /**
     * Dispatches on type and casts the result to T. Because T is erased, the cast is unchecked: if
     * a caller's T differs from the class that type selects, the ClassCastException appears only
     * where the result is used, not here. Any number outside 0 to 28, including negatives, falls
     * to the else branch and is parsed as MethodInvocation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T = when (type) {
        // Types 0, 1 and 2 hand the whole parcel to each class's own Parcel constructor, which
        // reads it in whatever layout that class defines.
        0 -> LineCredential(parcel) as T
        1 -> LineGroup(parcel) as T
        2 -> LineProfile(parcel) as T
        // SafeParcel branch: validateObjectHeader reads the object header and returns the absolute
        // end position, and the loop below reads fields until the data position reaches it.
        3 -> {
            // Each local starts at the value the constructor receives when its id never appears: 0
            // for the ints and null for the string and the account.
            var field1 = 0
            var field2 = 0
            var field3: String? = null
            var account: Account? = null
            // The end is absolute. Example: if the payload size in the header is 40 and the
            // payload starts at position 100, end is 140, and the loop stops once dataPosition
            // reaches 140.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // The loop is bounded by this object's end, so any data after the object is left for
            // whoever reads the parcel next.
            while (parcel.dataPosition() < end) {
                // Each field starts with its own header int, and the reader calls below take that
                // header so they can use the field's size.
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.createString(parcel, header)
                    '\u0004' -> account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // ensureAtEnd throws a ParseException unless the position equals end exactly, so a
            // reader that overran the object fails here instead of building an object from
            // misaligned data.
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The arguments follow ids 1 to 4. If an id appears twice, only the last value read
            // survives, because each match overwrites the local.
            AccountChangeEventsRequest(field1, field2, field3, account) as T
        }
        4 -> {
            var field1 = 0
            var field2: String? = null
            // readLongObject gives a nullable Long, so when id 3 is missing TokenData receives
            // null rather than 0.
            var field3: Long? = null
            var field4 = false
            var field5 = false
            // createStringList builds the list for id 6. If that id is absent, the constructor
            // receives null, not an empty list.
            var field6: ArrayList<String>? = null
            var field7: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                // Ids not listed go to skipUnknownField, which moves past them using the size in
                // their header, so later known fields are still read at the right position.
                when(header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readLongObject(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0006' -> field6 = SafeParcelReader.createStringList(parcel, header)
                    '\u0007' -> field7 = SafeParcelReader.createString(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            TokenData(field1, field2, field3, field4, field5, field6, field7) as T
        }
        // Types 5, 6, 8 and 9 also delegate to their own classes' Parcel constructors.
        5 -> AccessToken(parcel) as T
        6 -> AuthenticationTokenClaims(parcel) as T
        // FacebookRequestError is read by position with no headers: three ints and then four
        // strings, in exactly that order, so the parcel must hold them in that order. The last
        // three arguments are the fixed values null, null and false and are not taken from the
        // parcel.
        7 -> FacebookRequestError(
                parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), null, null,
                false)  as T
        8 -> Profile(parcel) as T
        9 -> LineAuthenticationParams(parcel) as T
        // Types 10 and 11 also pass the set of ids actually seen. A field written as 0 and a field
        // never written leave the same local value, but the set still tells them apart.
        10 -> {
            // Records which fields were present in the parcel.
            val presentFields: MutableSet<Int> = HashSet()
            var field3 = 0
            var field1 = 0
            var field2: ArrayList<zzu>? = null
            var field4: zzs? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> {
                        field1 = SafeParcelReader.readInt(parcel, header)
                        // A set ignores duplicates. Example: ids 1, 3, 1 give presentFields {1,
                        // 3}, and field1 holds the second id-1 value.
                        presentFields.add(1)
                    }
                    '\u0002' -> {
                        // Each list element is parsed by zzu.CREATOR, so the entries follow zzu's
                        // own layout rather than this when.
                        field2 = SafeParcelReader.createTypedList(parcel, header, zzu.CREATOR)
                        presentFields.add(2)
                    }
                    '\u0003' -> {
                        field3 = SafeParcelReader.readInt(parcel, header)
                        presentFields.add(3)
                    }
                    '\u0004' -> {
                        field4 = SafeParcelReader.createParcelable(parcel, header, zzs.CREATOR)
                        presentFields.add(4)
                    }
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // This is the same end check as ensureAtEnd, written out by hand. When the position is
            // not exactly end, a ParseException is thrown carrying the parcel and a message that
            // StringFormatter.prefixed builds from end and the given text.
            if (parcel.dataPosition() != end) {
                throw ParcelOverreadException(StringFormatter.prefixed(end, "Overread allowed size end="), parcel)
            }
            // Example: a parcel holding only ids 1 and 4 yields presentFields {1, 4}, field2 null
            // and field3 0.
            zzo(presentFields, field1, field2, field3, field4) as T
        }
        // Uses the same presence-tracking layout as type 10, here with five ids.
        11 -> {
            // Records which fields were present in the parcel.
            val presentFields: MutableSet<Int> = HashSet()
            var field1 = 0
            var field2: zzw? = null
            var field3: String? = null
            var field4: String? = null
            var field5: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> {
                        field1 = SafeParcelReader.readInt(parcel, header)
                        presentFields.add(1)
                    }
                    '\u0002' -> {
                        // The zzw under id 2 is a single nested parcelable read through
                        // zzw.CREATOR, and it stays null when the id is absent.
                        field2 = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR)
                        presentFields.add(2)
                    }
                    '\u0003' -> {
                        field3 = SafeParcelReader.createString(parcel, header)
                        presentFields.add(3)
                    }
                    '\u0004' -> {
                        field4 = SafeParcelReader.createString(parcel, header)
                        presentFields.add(4)
                    }
                    '\u0005' -> {
                        field5 = SafeParcelReader.createString(parcel, header)
                        presentFields.add(5)
                    }
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // The position must equal end exactly, as in type 10.
            if (parcel.dataPosition() != end) {
                throw ParcelOverreadException(StringFormatter.prefixed(end, "Overread allowed size end="), parcel)
            }
            // Example: a parcel with only ids 3 and 5 gives presentFields {3, 5}, field1 0, and
            // field2 and field4 null.
            zzu(presentFields, field1, field2, field3, field4, field5) as T
        }
        // DeviceMetaData falls back to 0, false, 0L and false for any of ids 1 to 4 that are
        // absent.
        12 -> {
            var field1 = 0
            var field2 = false
            var field3 = 0L
            var field4 = false
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readLong(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.readBoolean(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            DeviceMetaData(field1, field2, field3, field4) as T
        }
        13 -> {
            // field1000 stays 0 if id 1000 never appears.
            var field1000 = 0
            var field1 = false
            var field2 = false
            var field3 = false
            var field4 = 0
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.readInt(parcel, header)
                    '\u03e8' -> field1000 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            CredentialPickerConfig(field1000, field1, field2, field3, field4) as T
        }
        // HintRequest nests a CredentialPickerConfig under id 1, parsed by that class's CREATOR,
        // alongside its own id 1000 field.
        14 -> {
            var field1000 = 0
            var field2 = false
            var field3 = false
            var field5 = false
            var config: CredentialPickerConfig? = null
            // createStringArray gives an Array<String> for id 4, and the local stays null when
            // that id is absent.
            var field4: Array<String>? = null
            var field6: String? = null
            var field7: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> config = SafeParcelReader.createParcelable(parcel, header, CredentialPickerConfig.CREATOR)
                    '\u0002' -> field2 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.createStringArray(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0006' -> field6 = SafeParcelReader.createString(parcel, header)
                    '\u0007' -> field7 = SafeParcelReader.createString(parcel, header)
                    '\u03e8' -> field1000 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The argument order differs from the declaration order: field1000 first, then config
            // for id 1, then ids 2 to 7.
            HintRequest(field1000, config, field2, field3, field4, field5, field6, field7) as T
        }
        15 -> {
            // BadgeState.State is read with no headers, as a fixed run of readInt, readString and
            // readSerializable calls. Nothing in the parcel marks which value is which, so this
            // order must match the order in which the values were written.
            val state = BadgeState.State()
            state.v = 255
            state.w = -2
            state.U = -2
            state.Z = true
            state.d = parcel.readInt()
            // readSerializable returns null where a null was written, so these nullable fields can
            // come back null. An object of another class here throws ClassCastException at the
            // cast.
            state.e = parcel.readSerializable() as Int?
            state.i = parcel.readSerializable() as Int?
            state.v = parcel.readInt()
            state.w = parcel.readInt()
            state.U = parcel.readInt()
            state.W = parcel.readString()
            state.X = parcel.readInt()
            state.Y = parcel.readSerializable() as Int?
            state.a0 = parcel.readSerializable() as Int?
            state.b0 = parcel.readSerializable() as Int?
            state.c0 = parcel.readSerializable() as Int?
            state.d0 = parcel.readSerializable() as Int?
            state.e0 = parcel.readSerializable() as Int?
            state.f0 = parcel.readSerializable() as Int?
            state.Z = parcel.readSerializable() as Boolean?
            state.V = parcel.readSerializable() as Locale?
            state as T
        }
        // GetPhoneNumberHintIntentRequest carries a single int under id 1. Every other id is
        // skipped, and field1 stays 0 if id 1 is missing.
        16 -> {
            var field1 = 0
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            GetPhoneNumberHintIntentRequest(field1) as T
        }
        // The int under id 6 is declared first but passed last, after the PendingIntent from id 1
        // and the values of ids 2 to 5.
        17 -> {
            var field6 = 0
            // id 1 is parsed with PendingIntent.CREATOR, and the local stays null if that id never
            // appears.
            var pendingIntent: PendingIntent? = null
            var field2: String? = null
            var field3: String? = null
            var field4: ArrayList<String>? = null
            var field5: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when(header.toChar()) {
                    '\u0001' -> pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.createString(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.createStringList(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.createString(parcel, header)
                    '\u0006' -> field6 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            SaveAccountLinkingTokenRequest(pendingIntent, field2, field3, field4, field5, field6) as T
        }
        // SavePasswordRequest holds a SignInPassword nested under id 1, a string under id 2 and an
        // int under id 3, passed in that order.
        18 -> {
            var field3 = 0
            var password: SignInPassword? = null
            var field2: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> password = SafeParcelReader.createParcelable(parcel, header, SignInPassword.CREATOR)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            SavePasswordRequest(password, field2, field3) as T
        }
        // SignInCredential has nine ids, and ids 8 and 9 are matched by '\b' and '\t', whose char
        // codes are 8 and 9.
        19 -> {
            var field1: String? = null
            var field2: String? = null
            var field3: String? = null
            var field4: String? = null
            // uri comes from Uri.CREATOR under id 5 and credential from
            // PublicKeyCredential.CREATOR under id 9. Both stay null when absent.
            var uri: Uri? = null
            var field6: String? = null
            var field7: String? = null
            var field8: String? = null
            var credential: PublicKeyCredential? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.createString(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.createString(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.createString(parcel, header)
                    '\u0005' -> uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR)
                    '\u0006' -> field6 = SafeParcelReader.createString(parcel, header)
                    '\u0007' -> field7 = SafeParcelReader.createString(parcel, header)
                    '\b' -> field8 = SafeParcelReader.createString(parcel, header)
                    '\t' -> credential = SafeParcelReader.createParcelable(parcel, header, PublicKeyCredential.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            SignInCredential(field1, field2, field3, field4, uri, field6, field7, field8, credential) as T
        }
        20 -> {
            // Like types 0, 1, 2, 5, 6, 8 and 9, PKCECode reads itself through its own Parcel
            // constructor.
            PKCECode(parcel) as T
        }
        21 -> {
            // The header is validated before the locals are declared. This order has no effect,
            // because the declarations read nothing from the parcel.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var field1000 = 0
            var field1 = 0
            var field3 = 0
            var pendingIntent: PendingIntent? = null
            var bundle: Bundle? = null
            // id 5 is read by createByteArray, and bytes stays null when the id is absent.
            var bytes: ByteArray? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR)
                    '\u0003' -> field3 = SafeParcelReader.readInt(parcel, header)
                    '\u0004' -> bundle = SafeParcelReader.createBundle(parcel, header)
                    '\u0005' -> bytes = SafeParcelReader.createByteArray(parcel, header)
                    '\u03e8' -> field1000 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // ProxyResponse takes field1000 first, as types 13 and 14 do, then ids 1 to 5 in
            // order.
            ProxyResponse(field1000, field1, pendingIntent, field3, bundle, bytes) as T
        }
        // GoogleSignInOptions has ten ids, and '\b', '\t' and '\n' stand for ids 8, 9 and 10.
        22 -> {
            var field1 = 0
            // The scopes under id 2 and the extensions under id 9 are typed lists whose elements
            // are parsed by each element class's CREATOR.
            var scopes: ArrayList<Scope>? = null
            var account: Account? = null
            var field4 = false
            var field5 = false
            var field6 = false
            var field7: String? = null
            var field8: String? = null
            var extensions: ArrayList<GoogleSignInOptionsExtensionParcelable>? = null
            var field10: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR)
                    '\u0003' -> account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR)
                    '\u0004' -> field4 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0006' -> field6 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0007' -> field7 = SafeParcelReader.createString(parcel, header)
                    '\b' -> field8 = SafeParcelReader.createString(parcel, header)
                    '\t' -> extensions = SafeParcelReader.createTypedList(
                            parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR)
                    '\n' -> field10 = SafeParcelReader.createString(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The extension list goes through GoogleSignInOptions.Y before it is passed, while the
            // other nine values are passed exactly as read.
            GoogleSignInOptions(
                    field1, scopes, account, field4, field5, field6, field7, field8,
                    GoogleSignInOptions.Y(extensions), field10) as T
        }
        // GoogleSignInOptionsExtensionParcelable is the element class of the id-9 list in type 22,
        // and holds two ints and a Bundle under ids 1 to 3.
        23 -> {
            var field1 = 0
            var field2 = 0
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // createBundle reads id 3 as a Bundle, and the local stays null if that id is absent.
            var bundle: Bundle? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> bundle = SafeParcelReader.createBundle(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            GoogleSignInOptionsExtensionParcelable(field1, field2, bundle) as T
        }
        24 -> {
            // ParcelImpl reads itself from the parcel through its own constructor.
            ParcelImpl(parcel) as T
        }
        25 -> {
            // field3 starts at -1, so a parcel without id 3 yields -1 for the long rather than 0.
            var field3 = -1L
            var field2 = 0
            // field1 has no fallback: if id 1 never appears, the !! below throws a
            // NullPointerException and no Feature is created.
            var field1: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.createString(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readLong(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The public constructor takes ids 1, 2 and 3 in order.
            Feature(field1!!, field2, field3) as T
        }
        // As with Feature, the long under id 5 defaults to -1 when absent, while the ints default
        // to 0, the boolean to false and the string to null.
        26 -> {
            var field5 = -1L
            var field3 = 0
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var field4 = 0
            var field1 = false
            var field2: String? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readBoolean(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readInt(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.readInt(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.readLong(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The arguments run in id order, 1 to 5.
            zzr(field1, field2, field3, field4, field5) as T
        }
        // BitmapTeleporter holds a ParcelFileDescriptor under id 2, read through its CREATOR,
        // between the ints under ids 1 and 3.
        27 -> {
            var field1 = 0
            var descriptor: ParcelFileDescriptor? = null
            var field3 = 0
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> descriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR)
                    '\u0003' -> field3 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            BitmapTeleporter(field1, descriptor, field3) as T
        }
        // ClientIdentity holds an int under id 1 and a string under id 2, and each keeps its
        // default when absent.
        28 -> {
            var field1 = 0
            var field2: String? = null
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.createString(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            ClientIdentity(field1, field2) as T
        }
        else -> {
            // Any type number not listed above, for example 29 or -1, reaches this branch and is
            // read as MethodInvocation with nine ids.
            var field6: String? = null
            var field7: String? = null
            var field5 = 0L
            var field3 = 0
            var field1 = 0
            var field2 = 0
            // field9 defaults to -1 when id 9 is absent, while every other int and long defaults
            // to 0 and the strings to null.
            var field9 = -1
            var field8 = 0
            var field4 = 0L
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> field1 = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> field2 = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> field3 = SafeParcelReader.readInt(parcel, header)
                    '\u0004' -> field4 = SafeParcelReader.readLong(parcel, header)
                    '\u0005' -> field5 = SafeParcelReader.readLong(parcel, header)
                    '\u0006' -> field6 = SafeParcelReader.createString(parcel, header)
                    '\u0007' -> field7 = SafeParcelReader.createString(parcel, header)
                    '\b' -> field8 = SafeParcelReader.readInt(parcel, header)
                    '\t' -> field9 = SafeParcelReader.readInt(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The arguments follow ids 1 to 9 in order, with '\b' and '\t' above standing for ids
            // 8 and 9.
            MethodInvocation(field1, field2, field3, field4, field5, field6, field7, field8, field9) as T
        }
    }

    /**
     * Returns an array of nulls whose runtime element class is the one createFromParcel builds for
     * the same type, so a change to the number-to-class mapping has to be made in both when
     * blocks. The cast to Array<T?> is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = when (type) {
        // size goes straight to arrayOfNulls, so zero gives an empty array and a negative size
        // throws NegativeArraySizeException.
        0 -> arrayOfNulls<LineCredential?>(size) as Array<T?>
        1 -> arrayOfNulls<LineGroup?>(size) as Array<T?>
        2 -> arrayOfNulls<LineProfile?>(size) as Array<T?>
        3 -> arrayOfNulls<AccountChangeEventsRequest?>(size) as Array<T?>
        4 -> arrayOfNulls<TokenData?>(size) as Array<T?>
        5 -> arrayOfNulls<AccessToken?>(size) as Array<T?>
        6 -> arrayOfNulls<AuthenticationTokenClaims?>(size) as Array<T?>
        7 -> arrayOfNulls<FacebookRequestError?>(size) as Array<T?>
        8 -> arrayOfNulls<Profile?>(size) as Array<T?>
        9 -> arrayOfNulls<LineAuthenticationParams?>(size) as Array<T?>
        // Types 10 and 11 give arrays of zzo and zzu, the classes whose branches above track which
        // ids were present.
        10 -> arrayOfNulls<zzo?>(size) as Array<T?>
        11 -> arrayOfNulls<zzu?>(size) as Array<T?>
        12 -> arrayOfNulls<DeviceMetaData?>(size) as Array<T?>
        13 -> arrayOfNulls<CredentialPickerConfig?>(size) as Array<T?>
        14 -> arrayOfNulls<HintRequest?>(size) as Array<T?>
        // Type 15 gives BadgeState.State arrays, matching the headerless reader above.
        15 -> arrayOfNulls<BadgeState.State?>(size) as Array<T?>
        16 -> arrayOfNulls<GetPhoneNumberHintIntentRequest?>(size) as Array<T?>
        17 -> arrayOfNulls<SaveAccountLinkingTokenRequest?>(size) as Array<T?>
        18 -> arrayOfNulls<SavePasswordRequest?>(size) as Array<T?>
        19 -> arrayOfNulls<SignInCredential?>(size) as Array<T?>
        20 -> arrayOfNulls<PKCECode?>(size) as Array<T?>
        21 -> arrayOfNulls<ProxyResponse?>(size) as Array<T?>
        22 -> arrayOfNulls<GoogleSignInOptions?>(size) as Array<T?>
        23 -> arrayOfNulls<GoogleSignInOptionsExtensionParcelable?>(size) as Array<T?>
        24 -> arrayOfNulls<ParcelImpl?>(size) as Array<T?>
        25 -> arrayOfNulls<Feature?>(size) as Array<T?>
        26 -> arrayOfNulls<zzr?>(size) as Array<T?>
        27 -> arrayOfNulls<BitmapTeleporter?>(size) as Array<T?>
        // After ClientIdentity for 28, every other number gives MethodInvocation arrays, mirroring
        // the else branch of createFromParcel.
        28 -> arrayOfNulls<ClientIdentity?>(size) as Array<T?>
        else -> arrayOfNulls<MethodInvocation?>(size) as Array<T?>
    }
}

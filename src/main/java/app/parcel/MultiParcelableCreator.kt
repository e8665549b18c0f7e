/*
 * Rebuilds objects from several Android, Google Play services, Facebook and LINE SDK types out of
 * a Parcel, with one creator instance per type chosen by an integer set at construction.
 * createFromParcel branches on that integer in one of two ways. Some branches hand the Parcel to
 * the target type's own Parcel constructor or read a single raw int. The rest walk a SafeParcel
 * block field by field with SafeParcelReader, keep each value in a local, check that the read
 * ended exactly at the block's end, and then call the target constructor. newArray branches on the
 * same integer so that typed arrays match the objects the creator produces.
 */
package app.parcel

import android.accounts.Account
import android.app.PendingIntent
import android.database.CursorWindow
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

import androidx.media3.exoplayer.scheduler.Requirements

import com.facebook.AuthenticationToken
import com.facebook.AuthenticationTokenHeader
import com.facebook.GraphRequest.ParcelableResourceWithMimeType
import com.google.android.gms.auth.AccountChangeEvent
import com.google.android.gms.auth.AccountChangeEventsResponse
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData
import com.google.android.gms.auth.api.accounttransfer.zzs
import com.google.android.gms.auth.api.accounttransfer.zzw
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.IdToken
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult
import com.google.android.gms.auth.api.identity.SavePasswordResult
import com.google.android.gms.auth.api.identity.SignInPassword
import com.google.android.gms.auth.api.proxy.ProxyRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.SignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.data.DataHolder
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.zat
import com.google.android.gms.common.zzp
import com.google.android.gms.common.zzt
import com.linecorp.linesdk.LineFriendProfile
import com.linecorp.linesdk.LineIdToken
import com.linecorp.linesdk.auth.LineAuthenticationConfig
import com.linecorp.linesdk.auth.LineLoginResult

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException as ParcelOverreadException
import com.google.android.gms.common.internal.Preconditions as ArgChecks

import java.util.ArrayList
import java.util.HashSet

/**
 * Parcelable.Creator shared by several parcelable types; [kind] selects the type.
 */
class MultiParcelableCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {
    /**
     * The when over kind is the only dispatch, so each branch must consume exactly the bytes its
     * writer produced. Otherwise later reads from the same Parcel start at the wrong offset. Any
     * kind not listed, including negative values, falls to the final else branch. The same else
     * also applies in newArray, so the two methods stay paired for every int.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        return when(kind) {

            // Kinds 0 and 1 read no SafeParcel header here. The target class's Parcel constructor
            // reads its own layout from the current position.
            0 -> LineFriendProfile(parcel)
            1 -> LineIdToken(parcel)
            2 -> {
                // com.google.android.gms.auth.AccountChangeEvent
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                // Every local starts at a default (0 or null). A field id missing from the parcel
                // leaves that default in place, and the default is what reaches the constructor.
                var elementId: Int = 0
                var mWhen: Long = 0
                var accountName: String? = null
                var changeType: Int = 0
                var changeData: Int = 0
                var eventIndex: String? = null

                // end1 is the absolute position just past this object's block, as returned by
                // validateObjectHeader. Each pass reads one field header and then that field's
                // payload, so the position grows until it reaches end1. If a field is repeated,
                // the later value overwrites the earlier one.
                while(parcel.dataPosition() < end1) {
                    // The header int is matched through toChar, which keeps only its low 16 bits
                    // as the field id. The same full header int is passed to the read call, which
                    // uses it to size and check the payload.
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            mWhen = SafeParcelReader.readLong(parcel, key)
                        }
                        '\u0003' -> {
                            accountName = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0004' -> {
                            changeType = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0005' -> {
                            changeData = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0006' -> {
                            eventIndex = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            // Ids not listed here are skipped by their declared size rather than
                            // rejected. This keeps the loop aligned on the next header even when
                            // the writer emits extra fields.
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                // Throws SafeParcelReader.ParseException when the loop stopped anywhere other than
                // end1. For example, a last field whose payload ran past the block's end fails
                // here instead of returning a half-read object.
                SafeParcelReader.ensureAtEnd(parcel, end1)

                // Arguments follow field ids 1 to 6 in order. Any id that was never seen
                // contributes its initial default.
                return AccountChangeEvent(elementId, mWhen, accountName, changeType, changeData, eventIndex)
            }
            3 -> {
                // com.google.android.gms.auth.AccountChangeEventsResponse
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var elementId: Int = 0
                var eventsUntyped: ArrayList<AccountChangeEvent>? = null

                while(parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            // Each element is rebuilt through AccountChangeEvent.CREATOR. When
                            // that creator is an instance of this class with kind 2, the nested
                            // events run through the branch above.
                            eventsUntyped = SafeParcelReader.createTypedList(parcel, key, AccountChangeEvent.CREATOR)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)

                // eventsUntyped stays null when field 2 is absent, and the null is passed on as
                // is.
                return AccountChangeEventsResponse(elementId, eventsUntyped)
            }
            // Kind 4 has no SafeParcel framing. Exactly one int is read, so the writer must have
            // written only that int for the following data to stay aligned.
            4 -> {
                // androidx.media3.exoplayer.scheduler.Requirements
                return Requirements(parcel.readInt())
            }
            // Kinds 5 to 9 all defer to the type's Parcel constructor. The bytes consumed are
            // whatever that constructor reads.
            5 -> {
                // com.facebook.AuthenticationToken
                return AuthenticationToken(parcel)
            }
            6 -> {
                // com.facebook.AuthenticationTokenHeader
                return AuthenticationTokenHeader(parcel)
            }
            // The type argument is fixed to Parcelable, so the resource is read back as a plain
            // Parcelable. newArray uses the same parameterized type for kind 7.
            7 -> {
                // com.facebook.GraphRequest.ParcelableResourceWithMimeType
                return ParcelableResourceWithMimeType<Parcelable>(parcel)
            }
            8 -> {
                // com.linecorp.linesdk.auth.LineAuthenticationConfig
                return LineAuthenticationConfig(parcel)
            }
            9 -> {
                // com.linecorp.linesdk.auth.LineLoginResult
                return LineLoginResult(parcel)
            }
            10 -> {
                // com.google.android.gms.auth.accounttransfer.zzs
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var elementId: Int = 0
                // Fields 2 to 6 are each read as a string list into one of these five locals. Each
                // stays null when its id is absent.
                var api_Garbage_Value_1: ArrayList<String>? = null
                var api_Garbage_Value_2: ArrayList<String>? = null
                var api_Garbage_Value_3: ArrayList<String>? = null
                var api_Garbage_Value_4: ArrayList<String>? = null
                var api_Garbage_Value_5: ArrayList<String>? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            api_Garbage_Value_1 = SafeParcelReader.createStringList(parcel, key)
                        }
                        '\u0003' -> {
                            api_Garbage_Value_2 = SafeParcelReader.createStringList(parcel, key)
                        }
                        '\u0004' -> {
                            api_Garbage_Value_3 = SafeParcelReader.createStringList(parcel, key)
                        }
                        '\u0005' -> {
                            api_Garbage_Value_4 = SafeParcelReader.createStringList(parcel, key)
                        }
                        '\u0006' -> {
                            api_Garbage_Value_5 = SafeParcelReader.createStringList(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)

                // The five lists are passed in field id order 2 to 6, after the int from field 1.
                return zzs(elementId, api_Garbage_Value_1, api_Garbage_Value_2, api_Garbage_Value_3, api_Garbage_Value_4, api_Garbage_Value_5)
            }
            11 -> {
                // com.google.android.gms.auth.accounttransfer.zzw
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                // Records which field ids were present in the parcel
                val hashset = HashSet<Int>()
                // Besides filling locals, this branch records each handled id in hashset, so the
                // constructor receives which of ids 1 to 6 actually appeared.
                var elementId: Int = 0
                var extractedFields: String? = null
                var assetPackIdHash: Int = 0
                var auxHint: ByteArray? = null
                var callbackIntent: PendingIntent? = null
                var deviceMetaData: DeviceMetaData? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                            // HashSet.add ignores repeats, so a duplicated field id still appears
                            // once in the set while its value is overwritten.
                            hashset.add(1)
                        }
                        '\u0002' -> {
                            extractedFields = SafeParcelReader.createString(parcel, key)
                            hashset.add(2)
                        }
                        '\u0003' -> {
                            assetPackIdHash = SafeParcelReader.readInt(parcel, key)
                            hashset.add(3)
                        }
                        '\u0004' -> {
                            auxHint = SafeParcelReader.createByteArray(parcel, key)
                            hashset.add(4)
                        }
                        '\u0005' -> {
                            callbackIntent = SafeParcelReader.createParcelable(parcel, key, PendingIntent.CREATOR) as PendingIntent?
                            hashset.add(5)
                        }
                        '\u0006' -> {
                            deviceMetaData = SafeParcelReader.createParcelable(parcel, key, DeviceMetaData.CREATOR) as DeviceMetaData?
                            hashset.add(6)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                // This check matches what ensureAtEnd does in the other branches, but it throws
                // ParcelOverreadException directly. The message is built by
                // app.recording.StringFormatter.prefixed from end1 and the given text, and the
                // parcel is attached to the exception.
                if(parcel.dataPosition() != end1) {
                    throw ParcelOverreadException(
                        app.recording.StringFormatter.prefixed(
                            end1,
                            "Overread allowed size end="
                        ), parcel
                    )
                }

                // The set of seen ids goes first, ahead of the six values in field id order.
                return zzw(hashset, elementId, extractedFields, assetPackIdHash, auxHint, callbackIntent, deviceMetaData)
            }
            12 -> {
                // com.google.android.gms.auth.api.credentials.Credential
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var api12_garbagevalue_1: String? = null
                var api12_garbagevalue_2: String? = null
                var profilePictureUri: Uri? = null
                var arrayList: ArrayList<IdToken>? = null
                var password: String? = null
                var accountType: String? = null
                var givenName: String? = null
                var familyName: String? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            // Fields 1 and 2 both hold strings and go into the first two
                            // constructor arguments in that order.
                            api12_garbagevalue_1 = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            api12_garbagevalue_2 = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0003' -> {
                            // A present Uri field is rebuilt with Uri.CREATOR. The cast is needed
                            // because createParcelable returns a general type, and a null result
                            // stays null.
                            profilePictureUri = SafeParcelReader.createParcelable(parcel, key, Uri.CREATOR) as Uri?
                        }
                        '\u0004' -> {
                            // A list of IdToken objects rebuilt through IdToken.CREATOR. If that
                            // creator is this class with kind 14, missing fields in any element
                            // throw NullPointerException there.
                            arrayList = SafeParcelReader.createTypedList(parcel, key, IdToken.CREATOR)
                        }
                        '\u0005' -> {
                            password = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0006' -> {
                            accountType = SafeParcelReader.createString(parcel, key)
                        }
                        '\t' -> {
                            // The ids jump from 6 to 9 (the tab char) and 10 (the newline char).
                            // Ids 7 and 8 reach the else branch and are skipped.
                            givenName = SafeParcelReader.createString(parcel, key)
                        }
                        '\n' -> {
                            familyName = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Eight values are passed in the order of ids 1, 2, 3, 4, 5, 6, 9 and 10.
                return Credential(api12_garbagevalue_1, api12_garbagevalue_2, profilePictureUri, arrayList, password, accountType, givenName, familyName)
            }
            13 -> {
                // com.google.android.gms.auth.api.credentials.CredentialRequest
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var elementId: Int = 0
                var firstFlag: Boolean = false
                var api13_garbagevalue_3: Array<String>? = null
                var api13_garbagevalue_4: CredentialPickerConfig? = null
                var api13_garbagevalue_5: CredentialPickerConfig? = null
                var secondFlag: Boolean = false
                var nonce: String? = null
                var accountAudience: String? = null
                var thirdFlag: Boolean = false
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u03e8' -> {
                            // Field id 1000 carries elementId in this layout, while id 1 is a
                            // boolean. The match is by value, so the order of the branches does
                            // not matter.
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0001' -> {
                            firstFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0002' -> {
                            api13_garbagevalue_3 = SafeParcelReader.createStringArray(parcel, key)
                        }
                        '\u0003' -> {
                            // Fields 3 and 4 both use CredentialPickerConfig.CREATOR. Only the id
                            // decides which constructor slot the result fills.
                            api13_garbagevalue_4 = SafeParcelReader.createParcelable(parcel, key, CredentialPickerConfig.CREATOR) as CredentialPickerConfig?
                        }
                        '\u0004' -> {
                            api13_garbagevalue_5 = SafeParcelReader.createParcelable(parcel, key, CredentialPickerConfig.CREATOR) as CredentialPickerConfig?
                        }
                        '\u0005' -> {
                            secondFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0006' -> {
                            nonce = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0007' -> {
                            accountAudience = SafeParcelReader.createString(parcel, key)
                        }
                        '\b' -> {
                            // The backspace char is id 8, the last id this branch handles.
                            thirdFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Argument order is elementId from field 1000 and then ids 1 to 8.
                return CredentialRequest(elementId, firstFlag, api13_garbagevalue_3, api13_garbagevalue_4, api13_garbagevalue_5, secondFlag, nonce, accountAudience, thirdFlag)
            }
            14 -> {
                // com.google.android.gms.auth.api.credentials.IdToken
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var accountType: String? = null
                var idToken: String? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            accountType = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            idToken = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Both fields are required. If either id 1 or id 2 is missing, or its read yields
                // null, the non-null assertion throws NullPointerException after the end check has
                // already passed.
                return IdToken(accountType!!, idToken!!)
            }
            15 -> {
                // com.google.android.gms.auth.api.identity.BeginSignInResult
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var bsresult: PendingIntent? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            bsresult = SafeParcelReader.createParcelable(parcel, key, PendingIntent.CREATOR) as PendingIntent?
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // The PendingIntent from field 1 is mandatory here. A missing field causes the
                // non-null assertion to throw.
                return BeginSignInResult(bsresult!!)
            }
            16 -> {
                // com.google.android.gms.auth.api.identity.GetSignInIntentRequest
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var flag: Boolean = false
                var garbage: Int = 0
                var stringArray: String? = null
                var stringArray1: String? = null
                var serverCliendId: String? = null
                var stringArray2: String? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            // Ids 1 to 4 are all read as strings, whatever the local names
                            // suggest. They are passed to the constructor in id order.
                            stringArray = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            stringArray1 = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0003' -> {
                            serverCliendId = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0004' -> {
                            stringArray2 = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0005' -> {
                            flag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0006' -> {
                            garbage = SafeParcelReader.readInt(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)

                // The boolean from id 5 and the int from id 6 come last, matching their ids.
                return GetSignInIntentRequest(stringArray, stringArray1, serverCliendId, stringArray2, flag, garbage)
            }
            17 -> {
                // com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var callbackIntent: PendingIntent? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            callbackIntent = SafeParcelReader.createParcelable(parcel, key, PendingIntent.CREATOR) as PendingIntent?
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Unlike kind 18, a missing or null callback intent is passed through as null
                // instead of causing a throw.
                return SaveAccountLinkingTokenResult(callbackIntent)
            }
            18 -> {
                // com.google.android.gms.auth.api.identity.SavePasswordResult
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var callbackIntent: PendingIntent? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            callbackIntent = SafeParcelReader.createParcelable(parcel, key, PendingIntent.CREATOR) as PendingIntent?
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Here the callback intent is required. An absent field 1 throws
                // NullPointerException at the non-null assertion.
                return SavePasswordResult(callbackIntent!!)
            }
            19 -> {
                // com.google.android.gms.auth.api.identity.SignInPassword
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var id: String? = null
                var password: String? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            id = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            password = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // The values from ids 1 and 2 are both required and are asserted non-null.
                return SignInPassword(id!!, password!!)
            }
            20 -> {
                // com.google.android.gms.auth.api.proxy.ProxyRequest
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var elementId: Int = 0
                var requestUrl: String? = null
                var httpMethod: Int = 0
                var timeoutMillis: Long = 0
                var body: ByteArray? = null
                var headers: Bundle? = null

                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u03e8' -> {
                            // As in kind 13, elementId travels in field 1000, separate from ids 1
                            // to 5.
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0001' -> {
                            requestUrl = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            httpMethod = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0003' -> {
                            timeoutMillis = SafeParcelReader.readLong(parcel, key)
                        }
                        '\u0004' -> {
                            // The body is read as a raw byte array. It stays null when field 4 is
                            // absent.
                            body = SafeParcelReader.createByteArray(parcel, key)
                        }
                        '\u0005' -> {
                            // The headers field is read as a Bundle and stays null when id 5 is
                            // missing.
                            headers = SafeParcelReader.createBundle(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)

                // Argument order is field 1000 first and then ids 1 to 5.
                return ProxyRequest(elementId, requestUrl, httpMethod, timeoutMillis, body, headers)
            }
            21 -> {
                // com.google.android.gms.auth.api.signin.GoogleSignInAccount
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var id: String? = null
                var idToken: String? = null
                var email: String? = null
                var displayName: String? = null
                var photoUrl: Uri? = null
                var serverAuthCode: String? = null
                var expirationTime: Long = 0
                var obfuscatedIdentifier: String? = null
                var stringArray: ArrayList<Scope>? = null
                var givenName: String? = null
                var familyName: String? = null

                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0002' -> {
                            // This layout has no handler for id 1, so a field with that id is
                            // skipped. Reading starts at id 2.
                            id = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0003' -> {
                            idToken = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0004' -> {
                            email = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0005' -> {
                            displayName = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0006' -> {
                            photoUrl = SafeParcelReader.createParcelable(parcel, key, Uri.CREATOR) as Uri?
                        }
                        '\u0007' -> {
                            serverAuthCode = SafeParcelReader.createString(parcel, key)
                        }
                        '\b' -> {
                            // The expiration time is read as a long and stays 0 when id 8 is
                            // absent.
                            expirationTime = SafeParcelReader.readLong(parcel, key)
                        }
                        '\t' -> {
                            obfuscatedIdentifier = SafeParcelReader.createString(parcel, key)
                        }
                        '\n' -> {
                            // A list of Scope objects rebuilt through Scope.CREATOR and passed as
                            // the ninth argument.
                            stringArray = SafeParcelReader.createTypedList(parcel, key, Scope.CREATOR)
                        }
                        '\u000b' -> {
                            givenName = SafeParcelReader.createString(parcel, key)
                        }
                        '\u000c' -> {
                            familyName = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)

                // Eleven values are passed in the order of ids 2 to 12.
                return GoogleSignInAccount(id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedIdentifier, stringArray, givenName, familyName)
            }
            22 -> {
                // com.google.android.gms.auth.api.signin.SignInAccount
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var account: GoogleSignInAccount? = null
                // These two start as non-null strings instead of null. Because of that, the checks
                // below fail only when field 4 or 8 is present and its read yields null.
                var id: String? = ""
                var idToken: String? = ""
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0004' -> {
                            id = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0007' -> {
                            // Field 7 is a nested GoogleSignInAccount. If that creator is this
                            // class with kind 21, it goes through the branch above.
                            account = SafeParcelReader.createParcelable(parcel, key, GoogleSignInAccount.CREATOR) as GoogleSignInAccount?
                        }
                        '\b' -> {
                            idToken = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // The result is built with the no-argument constructor, and the three values are
                // then assigned to its members. Field 7 goes to e, field 4 to d, and field 8 to i.
                val result = SignInAccount()
                result.e = account
                // Each check runs just before its assignment. A null value throws with the given
                // message before the member is set.
                ArgChecks.checkNotNull(id, "8.3 and 8.4 SDKs require non-null email")
                result.d = id
                ArgChecks.checkNotNull(idToken, "8.3 and 8.4 SDKs require non-null userId")
                result.i = idToken
                return result
            }
            23 -> {
                // com.google.android.gms.auth.api.signin.internal.SignInConfiguration
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var id: String? = null
                var options: GoogleSignInOptions? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0002' -> {
                            id = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0005' -> {
                            options = SafeParcelReader.createParcelable(parcel, key, GoogleSignInOptions.CREATOR) as GoogleSignInOptions?
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Both values are required. A missing id 2 or id 5 throws NullPointerException at
                // the assertions.
                return SignInConfiguration(id!!, options!!)
            }
            24 -> {
                // com.google.android.gms.common.ConnectionResult
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var errorCode: Int = 0
                var errorMessage: Int = 0
                var result: PendingIntent? = null
                var message: String? = null

                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            // Ids 1 and 2 are both read as ints, even though the second local's
                            // name suggests text. Both are passed in id order.
                            errorCode = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            errorMessage = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0003' -> {
                            result = SafeParcelReader.createParcelable(parcel, key, PendingIntent.CREATOR) as PendingIntent?
                        }
                        '\u0004' -> {
                            message = SafeParcelReader.createString(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)

                // A missing PendingIntent or message stays null. Missing ints stay 0.
                return ConnectionResult(errorCode, errorMessage, result, message)
            }
            25 -> {
                // com.google.android.gms.common.zzp
                val end1 = SafeParcelReader.validateObjectHeader(parcel)

                var packageName: String? = null
                var firstFlag: Boolean = false
                var secondFlag: Boolean = false
                var remoteBinder: IBinder? = null
                var thirdFlag: Boolean = false
                var fourthFlag: Boolean = false
                var fifthFlag: Boolean = false
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            packageName = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            firstFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0003' -> {
                            secondFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0004' -> {
                            // Field 4 is read as a raw IBinder, not through a CREATOR. It stays
                            // null when absent.
                            remoteBinder = SafeParcelReader.readIBinder(parcel, key)
                        }
                        '\u0005' -> {
                            thirdFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0006' -> {
                            fourthFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\b' -> {
                            // The backspace char is id 8. Id 7 is not handled here and goes to the
                            // else branch.
                            fifthFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Arguments follow ids 1 to 6 and then 8.
                return zzp(packageName, firstFlag, secondFlag, remoteBinder, thirdFlag, fourthFlag, fifthFlag)
            }
            26 -> {
                // com.google.android.gms.common.zzt
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var packageName: String? = null
                var firstFlag: Boolean = false
                var remoteBinder: IBinder? = null
                var secondFlag: Boolean = false
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            packageName = SafeParcelReader.createString(parcel, key)
                        }
                        '\u0002' -> {
                            // In this layout the binder comes in id 2 and the two booleans in ids
                            // 3 and 4. The constructor call below keeps that id order.
                            remoteBinder = SafeParcelReader.readIBinder(parcel, key)
                        }
                        '\u0003' -> {
                            firstFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        '\u0004' -> {
                            secondFlag = SafeParcelReader.readBoolean(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Arguments are passed in the order of ids 1, 2, 3 and 4.
                return zzt(packageName, remoteBinder, firstFlag, secondFlag)
            }
            27 -> {
                // com.google.android.gms.common.data.DataHolder
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var stringArray: Array<String>? = null
                var arrcursorWindow: Array<CursorWindow>? = null
                var bundle: Bundle? = null
                var elementId: Int = 0
                var statusCode: Int = 0
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            stringArray = SafeParcelReader.createStringArray(parcel, key)
                        }
                        '\u0002' -> {
                            // createTypedArray returns a general array type, so the cast gives a
                            // CursorWindow array. A null result stays null.
                            arrcursorWindow = SafeParcelReader.createTypedArray(parcel, key, CursorWindow.CREATOR) as Array<CursorWindow>?
                        }
                        '\u0003' -> {
                            statusCode = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0004' -> {
                            bundle = SafeParcelReader.createBundle(parcel, key)
                        }
                        '\u03e8' -> {
                            // Field id 1000 holds elementId, matching the version-style slot used
                            // by kinds 13 and 20.
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)

                // Constructor order differs from field order: elementId from 1000, then ids 1, 2,
                // 4's Bundle after the int from id 3. The members set below come from this
                // constructed object.
                val result = DataHolder(elementId, stringArray, arrcursorWindow, statusCode, bundle)
                // Map each column name to its index, then compute the starting row offset of each window
                result.i = Bundle()
                // Puts one int entry into i per element of e, keyed by that element, with its
                // position as the value. A repeated element keeps only its last position.
                for (index in result.e.indices) {
                    result.i.putInt(result.e[index], index)
                }
                // V gets one slot per element of v. With zero elements both the array and the loop
                // below are empty.
                result.V = IntArray(result.v.size)
                var rowOffset = 0
                // Each slot receives the running offset. After each window the offset becomes that
                // window's startPosition plus numRows. For example, with window 0 at start 0 with
                // 10 rows, V[0] is 0 and the offset becomes 10. With window 1 at start 8 with 5
                // rows, V[1] is 10, offsetDelta is 2, and the offset becomes 10 + 5 - 2 = 13.
                for (windowIndex in result.v.indices) {
                    result.V[windowIndex] = rowOffset
                    // offsetDelta is how far the running offset lies past this window's
                    // startPosition. Subtracting it makes the next offset depend only on this
                    // window's start and row count.
                    val offsetDelta = rowOffset - result.v[windowIndex].startPosition
                    rowOffset += result.v[windowIndex].numRows - offsetDelta
                }
                // The object returns with its constructor values plus the two derived members
                // filled above.
                return result
            }
            28 -> {
                // com.google.android.gms.common.internal.TelemetryData
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                var elementId: Int = 0
                var arrayList: ArrayList<MethodInvocation>? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            // A list of MethodInvocation objects rebuilt through
                            // MethodInvocation.CREATOR. It stays null when id 2 is absent.
                            arrayList = SafeParcelReader.createTypedList(parcel, key, MethodInvocation.CREATOR)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end1)
                // The int from id 1 and the list from id 2 are passed in id order.
                return TelemetryData(elementId, arrayList)
            }
            else -> {
                // com.google.android.gms.common.internal.zat
                val end1 = SafeParcelReader.validateObjectHeader(parcel)
                // This branch handles every kind other than 0 to 28. Even an unintended kind value
                // is therefore parsed with this four-field layout.
                var elementId: Int = 0
                var account: Account? = null
                var authAccountCache: Int = 0
                var googleSignInAccount: GoogleSignInAccount? = null
                while (parcel.dataPosition() < end1) {
                    val key = parcel.readInt()
                    when(key.toChar()) {
                        '\u0001' -> {
                            elementId = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0002' -> {
                            // Field 2 is an android.accounts.Account rebuilt through
                            // Account.CREATOR. It stays null when absent.
                            account = SafeParcelReader.createParcelable(parcel, key, Account.CREATOR) as Account?
                        }
                        '\u0003' -> {
                            authAccountCache = SafeParcelReader.readInt(parcel, key)
                        }
                        '\u0004' -> {
                           // Field 4 is a nested GoogleSignInAccount. If that creator is this
                           // class with kind 21, it is parsed there.
                           googleSignInAccount = SafeParcelReader.createParcelable(parcel, key, GoogleSignInAccount.CREATOR) as GoogleSignInAccount?
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, key)
                        }
                    }
                }

                SafeParcelReader.ensureAtEnd(parcel, end1)
                // Arguments are passed in the order of ids 1 to 4. Missing ints stay 0 and missing
                // objects stay null.
                return zat(elementId, account, authAccountCache, googleSignInAccount)
            }
        }
    }

    /**
     * Returns an array of nulls whose element type matches the object that createFromParcel builds
     * for the same kind. Typed array reads through this creator therefore get the right element
     * type.
     */
    override fun newArray(size: Int): Array<out Any?> {
        // The kind values here mirror createFromParcel one for one, so changing a kind in one
        // method without the other makes the array type disagree with the element objects.
        return when(kind) {

            0 -> arrayOfNulls<LineFriendProfile>(size)
            1 -> arrayOfNulls<LineIdToken>(size)
            2 -> arrayOfNulls<AccountChangeEvent>(size)
            3 -> arrayOfNulls<AccountChangeEventsResponse>(size)
            4 -> arrayOfNulls<Requirements>(size)
            5 -> arrayOfNulls<AuthenticationToken>(size)
            6 -> arrayOfNulls<AuthenticationTokenHeader>(size)
            7 -> arrayOfNulls<ParcelableResourceWithMimeType<Parcelable>>(size)
            8 -> arrayOfNulls<LineAuthenticationConfig>(size)
            9 -> arrayOfNulls<LineLoginResult>(size)
            10 -> arrayOfNulls<zzs>(size)
            11 -> arrayOfNulls<zzw>(size)
            12 -> arrayOfNulls<Credential>(size)
            13 -> arrayOfNulls<CredentialRequest>(size)
            14 -> arrayOfNulls<IdToken>(size)
            15 -> arrayOfNulls<BeginSignInResult>(size)
            16 -> arrayOfNulls<GetSignInIntentRequest>(size)
            17 -> arrayOfNulls<SaveAccountLinkingTokenResult>(size)
            18 -> arrayOfNulls<SavePasswordResult>(size)
            19 -> arrayOfNulls<SignInPassword>(size)
            20 -> arrayOfNulls<ProxyRequest>(size)
            21 -> arrayOfNulls<GoogleSignInAccount>(size)
            22 -> arrayOfNulls<SignInAccount>(size)
            23 -> arrayOfNulls<SignInConfiguration>(size)
            24 -> arrayOfNulls<ConnectionResult>(size)
            25 -> arrayOfNulls<zzp>(size)
            26 -> arrayOfNulls<zzt>(size)
            27 -> arrayOfNulls<DataHolder>(size)
            // As in createFromParcel, every kind not listed (above 28 or negative) falls to the
            // else branch, which allocates the zat element type.
            28 -> arrayOfNulls<TelemetryData>(size)
            else -> arrayOfNulls<zat>(size)
        }
    }
}

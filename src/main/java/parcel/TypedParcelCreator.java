/*
 * Rebuilds objects from an Android Parcel for one of 29 fixed indexes plus a fallback, and
 * allocates arrays of the matching element type; the type value given at construction chooses
 * which. A few indexes hand the Parcel to a class constructor or read a bare string, pair of longs
 * or int. Most decode the SafeParcelReader field format instead: validateObjectHeader yields the
 * object's end position, a loop reads one header per field and dispatches on its 16-bit field id,
 * and ensureAtEnd confirms the loop stopped exactly at that end. Nested objects are read by
 * passing other CREATOR instances to SafeParcelReader. Any index outside 0 to 28 builds
 * SignRequestParams.
 */
package parcel;

import app.recording.StringFormatter;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.StreamKey;
import androidx.media3.extractor.metadata.scte35.PrivateCommand;
import androidx.media3.extractor.metadata.scte35.SpliceNullCommand;
import androidx.media3.extractor.metadata.scte35.TimeSignalCommand;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsClientOutputs;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.FidoAppIdExtension;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;
import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.UvmEntries;
import com.google.android.gms.fido.fido2.api.common.UvmEntry;
import com.google.android.gms.fido.fido2.api.common.zzad;
import com.google.android.gms.fido.fido2.api.common.zzag;
import com.google.android.gms.fido.fido2.api.common.zzay;
import com.google.android.gms.fido.fido2.api.common.zzf;
import com.google.android.gms.fido.fido2.api.common.zzq;
import com.google.android.gms.fido.fido2.api.common.zzu;
import com.google.android.gms.fido.fido2.api.common.zzz;
import com.google.android.gms.fido.sourcedevice.SourceDirectTransferResult;
import com.google.android.gms.fido.u2f.api.common.ChannelIdValue;
import com.google.android.gms.fido.u2f.api.common.ErrorCode;
import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.RegisterRequest;
import com.google.android.gms.fido.u2f.api.common.RegisterResponseData;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;
import com.google.android.gms.fido.u2f.api.common.SignRequestParams;

import java.util.ArrayList;

import com.google.android.gms.fido.fido2.api.common.zzax;

/**
 * Implements the raw Parcelable.Creator, so createFromParcel returns Object and newArray returns
 * Object[], and callers cast to the class their index selects. Because type is final, one instance
 * only ever serves one index.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    // Selects which parcelable type this creator builds.
    public final int type;

    /**
     * Any int is accepted and nothing checks its range here. An index outside 0 to 28 shows its
     * effect only later, when both methods fall to their default branch and work with
     * SignRequestParams.
     */
    public TypedParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Reads from the parcel's current data position and leaves the position just past the object
     * it consumed, which matters when this runs inside a larger parcel such as a typed list.
     * Failures reach the caller as unchecked exceptions: wrapped lookup exceptions from the two
     * string branches, or whatever SafeParcelReader throws when a header or size does not fit.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Every case returns directly, so no branch falls through into the next; the default
        // branch takes every index not listed.
        switch (this.type) {
            case 0:
                // PrivateCommand, DrmInitData and StreamKey each read their own layout through a
                // Parcel constructor, so their field order is defined in those classes and not in
                // this switch.
                return new PrivateCommand(parcel);
            case 1:
                // Nothing is read for this index and the parcel position is left unchanged, so any
                // bytes written for such an object would stay unread for the next reader of the
                // parcel.
                return new SpliceNullCommand();
            case 2:
                // Java evaluates arguments left to right, so the first long in the parcel becomes
                // the first constructor argument and the second long the second; reading them into
                // locals in another order would swap the values.
                return new TimeSignalCommand(parcel.readLong(), parcel.readLong());
            case 3: {
                // This branch reads a plain string rather than a field header, then compares it
                // with the toString of each Transport constant; the first constant whose text is
                // equal is returned.
                String readString = parcel.readString();
                try {
                    for (Transport transport : Transport.values()) {
                        if (readString.equals(transport.toString())) {
                            return transport;
                        }
                    }
                    // Reached only when no constant's toString equals the string read from the
                    // parcel.
                    throw new Transport.UnsupportedTransportException(StringFormatter.concat("Transport ", readString, " not supported"));
                } catch (Transport.UnsupportedTransportException e) {
                    // createFromParcel declares no checked exceptions, so the exception thrown
                    // just above is caught at once and rethrown inside a RuntimeException whose
                    // cause carries the unsupported string in its message.
                    throw new RuntimeException(e);
                }
            }
            case 4: {
                // validateObjectHeader reads the object's own header and returns the absolute
                // position where the object ends; every field-format branch below uses that end
                // value in the same way.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                // The loop compares against the absolute end, so fields may arrive in any order
                // and any number of times; a field seen twice keeps the value read last.
                while (parcel.dataPosition() < end) {
                    // A header packs the field id into its low 16 bits and the field size into its
                    // high 16 bits, or into a following int when those high bits are all ones; for
                    // example header 0x00040001 is field 1 with size 4.
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits, which is the field id. Only
                    // field 1 is read here; skipUnknownField moves past any other id by its
                    // declared size, so extra fields don't stop parsing.
                    if ((char) header != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // readBoolean checks that the field is 4 bytes long and treats any nonzero
                        // int as true; flag stays false when field 1 never appears.
                        flag = SafeParcelReader.readBoolean(parcel, header);
                    }
                }
                // ensureAtEnd throws a parse exception unless the position equals end exactly,
                // which catches a field whose reader consumed more bytes than the object's size
                // allowed.
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Indexes 19 and 21 read the same single boolean in field 1; only the class built
                // from it differs.
                return new zzad(flag);
            }
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Stays null when field 1 is missing, and zzag is then built with null.
                String value = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        value = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzag(value);
            }
            case 6: {
                // Fields 1 through 8 map in order onto the eight constructor arguments, and each
                // slot is still null at the end when its field was absent.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String id = null;
                String credentialType = null;
                byte[] rawId = null;
                AuthenticatorAttestationResponse authenticatorAttestationResponse = null;
                AuthenticatorAssertionResponse authenticatorAssertionResponse = null;
                AuthenticatorErrorResponse authenticatorErrorResponse = null;
                AuthenticationExtensionsClientOutputs authenticationExtensionsClientOutputs = null;
                String attachment = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // A switch on the 16-bit field id stands in for the if-chains the other
                    // branches use; the matching and skipping behave the same way.
                    switch ((char) header) {
                        case 1:
                            id = SafeParcelReader.createString(parcel, header);
                            break;
                        case 2:
                            credentialType = SafeParcelReader.createString(parcel, header);
                            break;
                        case 3:
                            rawId = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case 4:
                            // createParcelable hands the bytes to the nested CREATOR and then
                            // moves the position to the end of the field's declared size, so a
                            // nested object cannot shift where the next header is read.
                            authenticatorAttestationResponse = (AuthenticatorAttestationResponse) SafeParcelReader.createParcelable(parcel, header, AuthenticatorAttestationResponse.CREATOR);
                            break;
                        case 5:
                            authenticatorAssertionResponse = (AuthenticatorAssertionResponse) SafeParcelReader.createParcelable(parcel, header, AuthenticatorAssertionResponse.CREATOR);
                            break;
                        case 6:
                            authenticatorErrorResponse = (AuthenticatorErrorResponse) SafeParcelReader.createParcelable(parcel, header, AuthenticatorErrorResponse.CREATOR);
                            break;
                        case 7:
                            authenticationExtensionsClientOutputs = (AuthenticationExtensionsClientOutputs) SafeParcelReader.createParcelable(parcel, header, AuthenticationExtensionsClientOutputs.CREATOR);
                            break;
                        case 8:
                            attachment = SafeParcelReader.createString(parcel, header);
                            break;
                        // Field id 0 and any id above 8 land here and are skipped by size.
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new PublicKeyCredential(id, credentialType, rawId, authenticatorAttestationResponse, authenticatorAssertionResponse, authenticatorErrorResponse, authenticationExtensionsClientOutputs, attachment);
            }
            case 7: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String credentialType = null;
                // Boxed, so a missing field 3 passes null to the constructor rather than 0.
                Integer algorithm = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Ids start at 2 in this layout; a header with id 1 is skipped like any other
                    // unknown id.
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            algorithm = SafeParcelReader.readIntegerObject(parcel, header);
                        }
                    } else {
                        credentialType = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new PublicKeyCredentialParameters(credentialType, algorithm);
            }
            case 8: {
                // All three strings default to null; fields 2, 3 and 4 fill id, name and icon
                // respectively.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String id = null;
                String name = null;
                String icon = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                icon = SafeParcelReader.createString(parcel, header);
                            }
                        } else {
                            name = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        id = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new PublicKeyCredentialRpEntity(id, name, icon);
            }
            case 9: {
                // Here field 2 is read as a byte array, whereas the id in index 8 is read as a
                // string.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                byte[] id = null;
                String name = null;
                String icon = null;
                String displayName = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    displayName = SafeParcelReader.createString(parcel, header);
                                }
                            } else {
                                icon = SafeParcelReader.createString(parcel, header);
                            }
                        } else {
                            name = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        id = SafeParcelReader.createByteArray(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Fields 2 to 5 supply the four arguments in order, and any of them may be null.
                return new PublicKeyCredentialUserEntity(id, name, icon, displayName);
            }
            case 10: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Field 2 feeds the first constructor argument and field 3 the second; both stay
                // null when absent.
                String status = null;
                String id = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            id = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        status = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new TokenBinding(status, id);
            }
            // Like the Transport branch, this reads a bare string, and a zzax thrown
            // during lookup is rethrown unchecked.
            case 11: {
                String readString = parcel.readString();
                try {
                    return zzay.zza(readString);
                } catch (zzax e) {
                    throw new RuntimeException(e);
                }
            }
            case 12: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Primitive slots default to 0, so a missing field and an explicit zero produce
                // the same entry.
                short keyProtectionType = 0;
                short matcherProtectionType = 0;
                int userVerificationMethod = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                // readShort checks the field's declared size is 4 before the int
                                // read, then keeps its low 16 bits.
                                matcherProtectionType = SafeParcelReader.readShort(parcel, header);
                            }
                        } else {
                            keyProtectionType = SafeParcelReader.readShort(parcel, header);
                        }
                    } else {
                        // Field 1 goes to the int slot and fields 2 and 3 to the two shorts, so
                        // the field numbers do not follow the order in which the locals are
                        // declared.
                        userVerificationMethod = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The entry is built with its no-argument constructor and its fields are assigned
                // directly after parsing, rather than through a constructor that takes the values.
                UvmEntry uvmEntry = new UvmEntry();
                uvmEntry.d = userVerificationMethod;
                uvmEntry.e = keyProtectionType;
                uvmEntry.i = matcherProtectionType;
                return uvmEntry;
            }
            case 13: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Both parts are optional nested parcelables. Field 2 is read through zzf.CREATOR,
                // the same type that index 14 builds.
                UvmEntries uvmEntries = null;
                zzf extension = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            extension = (zzf) SafeParcelReader.createParcelable(parcel, header, zzf.CREATOR);
                        }
                    } else {
                        uvmEntries = (UvmEntries) SafeParcelReader.createParcelable(parcel, header, UvmEntries.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Either argument may be null when its field was missing from the parcel.
                return new AuthenticationExtensionsClientOutputs(uvmEntries, extension);
            }
            case 14: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Field 1 fills the first array and field 2 the second; each stays null when its
                // field is absent.
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            secondBytes = SafeParcelReader.createByteArray(parcel, header);
                        }
                    } else {
                        firstBytes = SafeParcelReader.createByteArray(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzf(firstBytes, secondBytes);
            }
            case 15: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                byte[] keyHandle = null;
                byte[] clientDataJson = null;
                byte[] attestationObject = null;
                // Fields 2 to 4 are byte arrays and field 5 a string array; field 1 is not read
                // and is skipped.
                String[] transports = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    // createStringArray returns the whole array stored in this one
                                    // field; transports stays null if field 5 never appears.
                                    transports = SafeParcelReader.createStringArray(parcel, header);
                                }
                            } else {
                                attestationObject = SafeParcelReader.createByteArray(parcel, header);
                            }
                        } else {
                            clientDataJson = SafeParcelReader.createByteArray(parcel, header);
                        }
                    } else {
                        keyHandle = SafeParcelReader.createByteArray(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new AuthenticatorAttestationResponse(keyHandle, clientDataJson, attestationObject, transports);
            }
            case 16: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String attachment = null;
                Boolean requireResidentKey = null;
                String userVerification = null;
                String residentKey = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    residentKey = SafeParcelReader.createString(parcel, header);
                                }
                            } else {
                                userVerification = SafeParcelReader.createString(parcel, header);
                            }
                        } else {
                            // Optional boolean: a zero-sized field means it was absent.
                            requireResidentKey = SafeParcelReader.readBooleanObject(parcel, header);
                        }
                    } else {
                        attachment = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Field 2 becomes the first argument and field 5 the last, and the boxed Boolean
                // passes null when field 3 was missing.
                return new AuthenticatorSelectionCriteria(attachment, requireResidentKey, userVerification, residentKey);
            }
            case 17: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                PublicKeyCredentialRequestOptions publicKeyCredentialRequestOptions = null;
                // Each slot stays null when its field is missing, and the three are passed in
                // field order 2, 3, 4.
                Uri uri = null;
                byte[] clientDataHash = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                clientDataHash = SafeParcelReader.createByteArray(parcel, header);
                            }
                        } else {
                            // The Uri is read through the platform's Uri.CREATOR as a nested
                            // object bounded by the field's size.
                            uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                        }
                    } else {
                        publicKeyCredentialRequestOptions = (PublicKeyCredentialRequestOptions) SafeParcelReader.createParcelable(parcel, header, PublicKeyCredentialRequestOptions.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new BrowserPublicKeyCredentialRequestOptions(publicKeyCredentialRequestOptions, uri, clientDataHash);
            }
            case 18: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                // The long defaults to 0; field 1 supplies it, and fields 2 to 4 supply the three
                // arrays that reach zzq as its second to fourth arguments.
                long value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    thirdBytes = SafeParcelReader.createByteArray(parcel, header);
                                }
                            } else {
                                secondBytes = SafeParcelReader.createByteArray(parcel, header);
                            }
                        } else {
                            firstBytes = SafeParcelReader.createByteArray(parcel, header);
                        }
                    } else {
                        // readLong checks that the field is 8 bytes long before reading the value.
                        value = SafeParcelReader.readLong(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzq(value, firstBytes, secondBytes, thirdBytes);
            }
            case 19: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        flag = SafeParcelReader.readBoolean(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzu(flag);
            }
            case 20: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Only field 2 is read; field 1, like any other id, is skipped.
                String appId = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 2) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        appId = SafeParcelReader.createString(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new FidoAppIdExtension(appId);
            }
            case 21: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        flag = SafeParcelReader.readBoolean(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new zzz(flag);
            }
            case 22: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // The locals are declared code first, but field 1 is the Status and field 2 the
                // code, matching the constructor's status-then-code order; code stays 0 when field
                // 2 is absent.
                int code = 0;
                Status status = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            code = SafeParcelReader.readInt(parcel, header);
                        }
                    } else {
                        // Status is read through its own CREATOR, bounded by the field size like
                        // every other nested read here.
                        status = (Status) SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new SourceDirectTransferResult(status, code);
            }
            case 23:
                return new DrmInitData(parcel);
            case 24:
                return new StreamKey(parcel);
            case 25: {
                // Reads a bare int with no field header and returns the first ErrorCode whose
                // getCode equals it.
                int code = parcel.readInt();
                for (ErrorCode errorCode : ErrorCode.values()) {
                    if (code == errorCode.getCode()) {
                        return errorCode;
                    }
                }
                // Unlike the Transport branch, an unmatched value does not throw: any int that no
                // constant carries yields OTHER_ERROR.
                return ErrorCode.OTHER_ERROR;
            }
            case 26: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String protocolVersion = null;
                // Left raw because createTypedList returns the list that Transport.CREATOR fills;
                // it stays null when field 4 is absent.
                ArrayList transports = null;
                byte[] bytes = null;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    // createTypedList reads the whole list within this one field,
                                    // with Transport.CREATOR building each element.
                                    transports = SafeParcelReader.createTypedList(parcel, header, Transport.CREATOR);
                                }
                            } else {
                                protocolVersion = SafeParcelReader.createString(parcel, header);
                            }
                        } else {
                            bytes = SafeParcelReader.createByteArray(parcel, header);
                        }
                    } else {
                        version = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // Fields 1 to 4 map onto version, bytes, protocolVersion and transports, the same
                // order as the constructor arguments.
                return new KeyHandle(version, bytes, protocolVersion, transports);
            }
            case 27: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String protocolVersion = null;
                String appId = null;
                int version = 0;
                // Field 3 is the challenge and field 4 the appId, but the constructor takes appId
                // before challenge; the two are reordered at the call below, so a change on either
                // side must keep them paired.
                byte[] challenge = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    SafeParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    appId = SafeParcelReader.createString(parcel, header);
                                }
                            } else {
                                challenge = SafeParcelReader.createByteArray(parcel, header);
                            }
                        } else {
                            protocolVersion = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        version = SafeParcelReader.readInt(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new RegisterRequest(version, protocolVersion, appId, challenge);
            }
            case 28: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Field 2 holds bytes and fields 3 and 4 strings, passed on in that same order;
                // field 1 is skipped.
                byte[] registerData = null;
                String protocolVersion = null;
                String clientData = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                clientData = SafeParcelReader.createString(parcel, header);
                            }
                        } else {
                            protocolVersion = SafeParcelReader.createString(parcel, header);
                        }
                    } else {
                        registerData = SafeParcelReader.createByteArray(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new RegisterResponseData(registerData, protocolVersion, clientData);
            }
            // Taken by every index other than 0 to 28, negatives included; the default branch of
            // newArray pairs with it through SignRequestParams.
            default: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // The boxed Integer and Double stay null when field 2 or 3 is missing, so the
                // constructor receives null rather than 0.
                Integer requestId = null;
                Double timeoutSeconds = null;
                Uri appId = null;
                byte[] challenge = null;
                ArrayList registeredKeys = null;
                ChannelIdValue channelIdValue = null;
                String displayHint = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Fields 2 through 8 map in order onto the seven constructor arguments; id 1
                    // and any id above 8 are skipped.
                    switch ((char) header) {
                        case 2:
                            requestId = SafeParcelReader.readIntegerObject(parcel, header);
                            break;
                        case 3:
                            timeoutSeconds = SafeParcelReader.readDoubleObject(parcel, header);
                            break;
                        case 4:
                            // The app id arrives as a nested Uri object read through Uri.CREATOR,
                            // not as a string.
                            appId = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case 5:
                            challenge = SafeParcelReader.createByteArray(parcel, header);
                            break;
                        case 6:
                            // Builds the list through RegisteredKey.CREATOR, one nested object per
                            // element, all within this field's size.
                            registeredKeys = SafeParcelReader.createTypedList(parcel, header, RegisteredKey.CREATOR);
                            break;
                        case 7:
                            channelIdValue = (ChannelIdValue) SafeParcelReader.createParcelable(parcel, header, ChannelIdValue.CREATOR);
                            break;
                        case 8:
                            displayHint = SafeParcelReader.createString(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new SignRequestParams(requestId, timeoutSeconds, appId, challenge, registeredKeys, channelIdValue, displayHint);
            }
        }
    }

    /**
     * Allocates an array with all elements null, of the element type chosen by the same index that
     * createFromParcel uses. size goes straight into the allocation, so a negative size throws
     * NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Apart from index 11, whose branch in createFromParcel returns whatever zzay.zza yields,
        // each index allocates the class its createFromParcel branch constructs, so a new index
        // needs a case in both switches with the same number.
        switch (this.type) {
            case 0:
                return new PrivateCommand[size];
            case 1:
                return new SpliceNullCommand[size];
            case 2:
                return new TimeSignalCommand[size];
            case 3:
                return new Transport[size];
            case 4:
                return new zzad[size];
            case 5:
                return new zzag[size];
            case 6:
                return new PublicKeyCredential[size];
            case 7:
                return new PublicKeyCredentialParameters[size];
            case 8:
                return new PublicKeyCredentialRpEntity[size];
            case 9:
                return new PublicKeyCredentialUserEntity[size];
            case 10:
                return new TokenBinding[size];
            case 11:
                return new zzay[size];
            case 12:
                return new UvmEntry[size];
            case 13:
                return new AuthenticationExtensionsClientOutputs[size];
            case 14:
                return new zzf[size];
            case 15:
                return new AuthenticatorAttestationResponse[size];
            case 16:
                return new AuthenticatorSelectionCriteria[size];
            case 17:
                return new BrowserPublicKeyCredentialRequestOptions[size];
            case 18:
                return new zzq[size];
            case 19:
                return new zzu[size];
            case 20:
                return new FidoAppIdExtension[size];
            case 21:
                return new zzz[size];
            case 22:
                return new SourceDirectTransferResult[size];
            case 23:
                return new DrmInitData[size];
            case 24:
                return new StreamKey[size];
            case 25:
                return new ErrorCode[size];
            case 26:
                return new KeyHandle[size];
            case 27:
                return new RegisterRequest[size];
            case 28:
                return new RegisterResponseData[size];
            default:
                // Pairs with the default of createFromParcel and covers every index outside 0 to
                // 28.
                return new SignRequestParams[size];
        }
    }
}

// Stand-in for the LINE Login SDK's parcelable models (not served on Maven Central): only the Parcel constructors the merged creators call.
package com.linecorp.linesdk

import android.os.Parcel

class LineCredential(parcel: Parcel)
class LineGroup(parcel: Parcel)
class LineProfile(parcel: Parcel)
class LineFriendProfile(parcel: Parcel)
class LineIdToken(parcel: Parcel)

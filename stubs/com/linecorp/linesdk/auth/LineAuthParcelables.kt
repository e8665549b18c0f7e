// Stand-in for the LINE Login SDK's auth parcelables (not served on Maven Central): only the Parcel constructors the merged creators call.
package com.linecorp.linesdk.auth

import android.os.Parcel

class LineAuthenticationConfig(parcel: Parcel)
class LineAuthenticationParams(parcel: Parcel)
class LineLoginResult(parcel: Parcel)

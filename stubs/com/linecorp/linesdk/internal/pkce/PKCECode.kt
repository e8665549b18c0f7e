// Stand-in for the LINE Login SDK's PKCE code holder (not served on Maven Central): only the Parcel constructor the merged creator calls.
package com.linecorp.linesdk.internal.pkce

import android.os.Parcel

class PKCECode(parcel: Parcel)

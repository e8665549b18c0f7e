// Stand-in for Firebase's platforminfo LibraryVersion.
package platforminfo

data class LibraryVersion(val libraryName: String?, val version: String)

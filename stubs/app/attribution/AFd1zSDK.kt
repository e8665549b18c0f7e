// Stand-in for an AppsFlyer internal class (obfuscated name). Under a project package: af-android-sdk's own AFd1zSDK has other members.
package app.attribution

open class AFd1zSDK

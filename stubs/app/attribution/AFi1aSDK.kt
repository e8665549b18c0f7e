// Stands in for an AppsFlyer internal task type. Under a project package: af-android-sdk's own AFi1aSDK has other members.
package app.attribution

open class AFi1aSDK

// Stand-in for an AppsFlyer internal class (obfuscated name).
package com.appsflyer.internal

open class AFd1zSDK

// Stands in for an AppsFlyer internal task type.
package com.appsflyer.internal

open class AFi1aSDK

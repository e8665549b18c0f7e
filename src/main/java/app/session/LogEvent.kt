/*
 * Holds one immutable log record of twelve values and gives it value equality and a JSON
 * rendering. The constructor only stores its arguments. equals and hashCode both cover every
 * stored value. toString turns the record into a JSON object string and adds platform, SDK
 * version, device model and OS release, none of which are stored in the object.
 */
package app.session

import android.os.Build
import org.json.JSONObject

class LogEvent {
    val date: String
    val tag: String
    val deviceID: String
    val logLevel: String
    val timeline: Float
    val screen: String
    val lastSessionID: String
    val sessionID: String
    val params: JSONObject
    val time: Long
    val appVersion: String
    val appPackage: String

    constructor(
        date: String,
        tag: String,
        deviceID: String,
        logLevel: String,
        timeline: Float,
        screen: String,
        lastSessionID: String,
        sessionID: String,
        params: JSONObject,
        time: Long,
        appVersion: String,
        appPackage: String
    ) {
        this.date = date
        this.tag = tag
        this.deviceID = deviceID
        this.logLevel = logLevel
        this.timeline = timeline
        this.screen = screen
        this.lastSessionID = lastSessionID
        this.sessionID = sessionID
        this.params = params
        this.time = time
        this.appVersion = appVersion
        this.appPackage = appPackage
    }

    /**
     * Checks the leading string fields one at a time and returns false on the first mismatch; the
     * remaining fields are combined in one condition.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LogEvent) {
            return false
        }
        if (this.date != other.date) {
            return false
        }
        if (this.tag != other.tag) {
            return false
        }
        if (this.deviceID != other.deviceID) {
            return false
        }
        if (this.logLevel != other.logLevel) {
            return false
        }
        // timeline is compared with Float.compareTo rather than ==, so two NaN timelines count as
        // equal while 0.0f and -0.0f differ, which matches java.lang.Float.hashCode in hashCode.
        return if (this.timeline.compareTo(other.timeline) == 0 && this.screen == other.screen &&
            this.lastSessionID == other.lastSessionID && this.sessionID == other.sessionID &&
            this.params == other.params && this.time == other.time && this.appVersion == other.appVersion
        ) {
            this.appPackage == other.appPackage
        } else {
            false
        }
    }

    /**
     * Folds each field into result with the multiply-by-31 step in declaration order, and puts
     * four extra terms between time and appVersion.
     */
    override fun hashCode(): Int {
        var result = this.date.hashCode()
        result = result * 31 + this.tag.hashCode()
        result = result * 31 + this.deviceID.hashCode()
        result = result * 31 + this.logLevel.hashCode()
        result = result * 31 + java.lang.Float.hashCode(this.timeline)
        result = result * 31 + this.screen.hashCode()
        result = result * 31 + this.lastSessionID.hashCode()
        result = result * 31 + this.sessionID.hashCode()
        result = result * 31 + this.params.hashCode()
        result = result * 31 + java.lang.Long.hashCode(this.time)
        // fixed terms for the platform and the SDK version
        result = result * 31 + 1
        result = result * 31 + 1504076030
        // Build.VERSION.RELEASE and Build.MODEL take no part in equals, but they do not change
        // within one process, so equal events still hash alike; the same event hashes differently
        // on another device or OS release.
        result = result * 31 + Build.VERSION.RELEASE.hashCode()
        result = result * 31 + Build.MODEL.hashCode()
        result = result * 31 + this.appVersion.hashCode()
        return result * 31 + this.appPackage.hashCode()
    }

    /**
     * Builds a fresh JSONObject on each call, so the text reflects whatever params holds at that
     * moment; params is nested as an object and lastSessionID is not written.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("date", this.date)
        json.put("timeline", this.timeline)
        json.put("logLevel", this.logLevel)
        json.put("tag", this.tag)
        json.put("params", this.params)
        json.put("deviceID", this.deviceID)
        json.put("sessionID", this.sessionID)
        json.put("screen", this.screen)
        // platform and sdkVersion are the same literal values for every event, unlike the
        // per-event fields around them.
        json.put("platform", 1)
        json.put("sdkVersion", "3.10.2")
        json.put("deviceModel", Build.MODEL)
        json.put("time", this.time)
        json.put("appVersion", this.appVersion)
        json.put("os", Build.VERSION.RELEASE)
        json.put("bundleIdentifier", this.appPackage)
        val text = json.toString()
        return text
    }
}

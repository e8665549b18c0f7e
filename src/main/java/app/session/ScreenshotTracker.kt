/*
 * The reference is @Volatile, so a replaced array is seen by every thread.
 */
package app.session

import org.json.JSONArray

/** Holds the screenshots stored for the session; cleared before a new verification starts. */
class ScreenshotTracker {
    @Volatile
    var screenshots: JSONArray = JSONArray()
}

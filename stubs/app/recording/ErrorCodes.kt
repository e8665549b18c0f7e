// Stand-in for the geolocator plugin's ErrorCodes: the code and description sent with a failed call (codes count from 1).
package app.recording

object ErrorCodes {
    private val codes = arrayOf("ACTIVITY_MISSING", "ERROR_WHILE_ACQUIRING_POSITION", "LOCATION_SERVICES_DISABLED",
        "LOCATION_SETTINGS_FAILURE", "PERMISSION_DEFINITIONS_NOT_FOUND", "PERMISSION_DENIED", "PERMISSION_REQUEST_IN_PROGRESS")

    @JvmStatic
    fun toCode(code: Int): String = codes[code - 1]

    /**
     * Lowercases the code, where geolocator gives a full descriptive sentence.
     */
    @JvmStatic
    fun toDescription(code: Int): String = codes[code - 1].lowercase().replace('_', ' ')
}

package app.session

import org.json.JSONObject

    internal class CaptureOptions(
        val s3: JSONObject = JSONObject(),
        val mobileDataLimitMb: Int = 0,
        val useAlternateQueue: Boolean = false,
        val enabled: Boolean = true,
        val consecutiveHoldTicks: Int = 0
    ) {
        /**
         * Volatile so that a stop set on one thread is seen by others without locking.
         */
        @Volatile
        var stopped: Boolean = false

        /** Read by the upload scheduler: verbose mode and the upload level (1 = unmetered network only). */
        @Volatile
        var verbose: Boolean = false
        @Volatile
        var level: Int = 0
    }

package com.uxcam.screenaction.log

import android.util.Log

class Verbose {
    enum class LogTag(val tag: String) {
        DEFAULT("UXCam:"),
        VERIFY("UXCam: Verify"),
        SESSION("UXCam: Session"),
        RECORDING("UXCam: Recording"),
        SESSION_UPLOAD("UXCam: Session Upload"),
        USER_PROPERTIES("UXCam: UserProperties"),
        EVENT("UXCam: Event"),
        OCCLUSION("UXCam: Occlusion"),
        SCREEN_RECORDING("UXCam: Screen Recording");

        /**
         * Returns the tag text, so string templates print the tag itself rather than the constant
         * name.
         */
        override fun toString(): String {
            return tag
        }
    }

    companion object {
        /**
         * Volatile so a configure() call on one thread is seen by loggers on other threads without
         * locking.
         */
        @Volatile
        @JvmField
        var verboseEnabled: Boolean = false

        @Volatile
        @JvmField
        var debugEnabled: Boolean = false

        /**
         * Both flags are overwritten on each call, so leaving out debugEnabled turns debug logging
         * off again.
         */
        @JvmStatic
        fun configure(verboseEnabled: Boolean, debugEnabled: Boolean = false) {
            this.verboseEnabled = verboseEnabled
            this.debugEnabled = debugEnabled
        }

        @JvmStatic
        @JvmOverloads
        fun i(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) {
                try {
                    logInternal(message.build(), LogLevel.INFO, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun d(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) {
                try {
                    logInternal(message.build(), LogLevel.DEBUG, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun w(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) {
                try {
                    logInternal(message.build(), LogLevel.WARNING, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun e(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) {
                try {
                    logInternal(message.build(), LogLevel.ERROR, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /** The tag-first forms, for a trailing message lambda. */
        fun i(logTag: LogTag = LogTag.DEFAULT, message: () -> String) = i(LogMessage(message), logTag)

        fun w(logTag: LogTag = LogTag.DEFAULT, message: () -> String) = w(LogMessage(message), logTag)

        fun e(logTag: LogTag = LogTag.DEFAULT, message: () -> String) = e(LogMessage(message), logTag)

        /**
         * The debug variants need both verboseEnabled and debugEnabled; debugEnabled alone logs
         * nothing.
         */
        @JvmStatic
        @JvmOverloads
        fun debugI(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) {
                try {
                    logInternal(message.build(), LogLevel.INFO, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun debugD(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) {
                try {
                    logInternal(message.build(), LogLevel.DEBUG, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun debugW(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) {
                try {
                    logInternal(message.build(), LogLevel.WARNING, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun debugE(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) {
                try {
                    logInternal(message.build(), LogLevel.ERROR, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * The only public entry point for the VERBOSE level, so verbose output needs both flags
         * set.
         */
        @JvmStatic
        @JvmOverloads
        fun debugV(message: LogMessage, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) {
                try {
                    logInternal(message.build(), LogLevel.VERBOSE, logTag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Plain-text forms the session start code calls: debugX(text, tag) and logX(tag, text)
        // log like debugX with a LogMessage.
        @JvmStatic
        @JvmOverloads
        fun debugD(message: String, logTag: LogTag = LogTag.DEFAULT) = debugD(LogMessage { message }, logTag)

        @JvmStatic
        @JvmOverloads
        fun debugW(message: String, logTag: LogTag = LogTag.DEFAULT) = debugW(LogMessage { message }, logTag)

        @JvmStatic
        @JvmOverloads
        fun debugE(message: String, logTag: LogTag = LogTag.DEFAULT) = debugE(LogMessage { message }, logTag)

        @JvmStatic
        fun logD(logTag: LogTag, message: String) = debugD(message, logTag)

        @JvmStatic
        fun logW(logTag: LogTag, message: String) = debugW(message, logTag)

        @JvmStatic
        fun logE(logTag: LogTag, message: String) = debugE(message, logTag)

        @JvmStatic
        fun logInternal(
            message: String,
            level: LogLevel,
            logTag: LogTag,
        ) {
            val tag = logTag.tag
            // The when must cover every LogLevel; adding a constant to LogLevel means adding a
            // branch here.
            when (level) {
                LogLevel.INFO -> Log.i(tag, message)
                LogLevel.DEBUG -> Log.d(tag, message)
                LogLevel.WARNING -> Log.w(tag, message)
                LogLevel.ERROR -> Log.e(tag, message)
                LogLevel.VERBOSE -> Log.v(tag, message)
            }
        }

        /** Plain-text debug line; needs both verboseEnabled and debugEnabled. */
        @JvmStatic
        @JvmOverloads
        fun logDebug(message: String, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled && debugEnabled) logInternal(message, LogLevel.DEBUG, logTag)
        }

        @JvmStatic
        fun debug(logTag: LogTag, message: String) = logDebug(message, logTag)

        @JvmStatic
        @JvmOverloads
        fun logWarning(message: String, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) logInternal(message, LogLevel.WARNING, logTag)
        }

        @JvmStatic
        @JvmOverloads
        fun logError(message: String, logTag: LogTag = LogTag.DEFAULT) {
            if (verboseEnabled) logInternal(message, LogLevel.ERROR, logTag)
        }
    }

    enum class LogLevel {
        DEBUG,
        VERBOSE,
        INFO,
        ERROR,
        WARNING,
    }
}

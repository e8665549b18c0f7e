package capture

/** Hook the capturer calls back during a screenshot. */
interface CaptureHook

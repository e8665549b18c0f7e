/*
 * Lists five recording modes; the constants carry no fields or behaviour.
 */
package app.session;

public enum RecordingMode {

    ACTIVITY_MANUAL,
    ACTIVITY_AUTO,
    FRAGMENT_MANUAL,
    FRAGMENT_AUTO,
    MANUAL;

}

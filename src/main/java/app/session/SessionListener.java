/*
 * Callback interface that is given a ScreenVideoController when a session changes.
 */
package app.session;

public interface SessionListener {

    void onSessionChanged(ScreenVideoController sessionManager);
}

/*
 * Runs logcat -c to clear the device log, waits for it to finish, and destroys the process in
 * every case; toJson wraps the json field in a JSONObject.
 */
package app.session;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class LogcatClearer {

    public volatile Object json;

    public static void clearLogcat() {
        Process process = null;
        try {
            process = new ProcessBuilder(new String[]{"logcat", "-c"}).start();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // failures are ignored; the process is still cleaned up below
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public JSONObject toJson() {
        // json must hold a ConcurrentHashMap, or the cast throws ClassCastException.
        return new JSONObject((ConcurrentHashMap) this.json);
    }
}

/*
 * Upload callback with three outcomes: an OkHttp response, an I/O failure, or a JSON object with
 * start and end times in milliseconds.
 */
package app.session;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Response;

public interface UploadCallback {

    void onResponse(Response response);

    void onFailure(IOException exception);

    void onJsonReceived(JSONObject jSONObject, long startMs, long endMs);
}

package app.session;

import java.io.IOException;

import org.json.JSONObject;

import network.UploadResponse;

public interface UploadCallback {

    void onResponse(UploadResponse response);

    void onFailure(IOException exception);

    /**
     * The two millisecond bounds come with the received JSON.
     */
    void onJsonReceived(JSONObject jSONObject, long startMs, long endMs);
}

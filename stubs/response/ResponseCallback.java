// Stands in for the Facebook SDK's cloud-bridge settings callback; keeps the last response.
package response;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

public final class ResponseCallback implements GraphRequest.Callback {
    public final int kind;
    public volatile GraphResponse lastResponse;

    public ResponseCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        this.lastResponse = response;
    }
}

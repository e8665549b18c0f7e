// Stands in for a Facebook GraphRequest as InitTask builds it; runs the real GraphRequest.
package core;

import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public final class GraphRequestData {
    public final GraphRequest request;

    public GraphRequestData(Object accessToken, String graphPath, Object parameters, HttpMethod method, GraphRequest.Callback callback) {
        // Drops accessToken and parameters, which a real GraphRequest would send with the request.
        this.request = new GraphRequest(null, graphPath, null, method, callback);
    }

    public void execute() {
        request.executeAsync();
    }
}

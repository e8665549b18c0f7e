// Stands in for the Facebook SDK's FetchedAppSettings fields that InitTask reads.
package internal;

import org.json.JSONArray;

public class AppSettings {
    public String identifier;
    public JSONArray restrictiveParams;
    public Object productData;
    public Object smartSuggestions;
    public JSONArray eventBindings;
}

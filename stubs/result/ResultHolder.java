// Stands in for a library holder whose value InitTask's default mapping returns.
package result;

public class ResultHolder {
    public Object value;
}

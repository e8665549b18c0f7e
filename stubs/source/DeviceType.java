// Stands in for a library value whose handle InitTask's consumer checks for null.
package source;

public class DeviceType {
    public Object handle;
}

// Stands in for a library holder whose items InitTask turns into a list.
package cache;

public class CacheHolder {
    public Object[] items = new Object[0];
}

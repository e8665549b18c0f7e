// Stand-in for an unidentified library's pair of values, read by StatusMessageHandler's merged lambda.
package app.data;

public class ValueHolder {
    public final Object primary;
    public final Object secondary;

    public ValueHolder(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}

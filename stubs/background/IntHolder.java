// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package background;

public final class IntHolder {
    public static final IntHolder INSTANCE = new IntHolder();
}

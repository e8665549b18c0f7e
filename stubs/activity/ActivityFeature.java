// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivityFeature {
    public static final ActivityFeature INSTANCE = new ActivityFeature();
    public static final AtomicBoolean ready = new AtomicBoolean(false);
}

// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package events;

public final class EventsFeature {
    public static final EventsFeature INSTANCE = new EventsFeature();
}

/*
 * Stateless RecordingHelper event with one shared INSTANCE and no fields.
 */
package app.session;

public final class AppBackgroundEvent extends RecordingHelper {

    public static final AppBackgroundEvent INSTANCE = new AppBackgroundEvent();

	public AppBackgroundEvent() {
		super();
	}
}

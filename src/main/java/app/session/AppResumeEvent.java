/*
 * Stateless RecordingHelper event with one shared INSTANCE and no fields.
 */
package app.session;

public final class AppResumeEvent extends RecordingHelper {

    public static final AppResumeEvent INSTANCE = new AppResumeEvent();

	public AppResumeEvent() {
		super();
	}
}

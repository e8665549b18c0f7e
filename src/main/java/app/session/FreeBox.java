package app.session;

/**
 * Has no fields, so the single shared instance is enough.
 */
public final class FreeBox extends SessionTrigger {

    /** Shared instance — FreeBox carries no state. */
    public static final FreeBox INSTANCE = new FreeBox();
}

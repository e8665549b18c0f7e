// Stand-in for an unidentified library's consumer interface, whose lambda is merged into StatusMessageHandler.
package app.callbacks;

public interface ScopedHandler {
    void accept(Object obj);
}

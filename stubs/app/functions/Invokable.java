// Stand-in for an unidentified library's one-argument callback, whose lambda is merged into FrameCountLogMessage.
package app.functions;

public interface Invokable {
    void invoke(Object obj);
}

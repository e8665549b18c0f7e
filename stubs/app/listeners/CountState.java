// Stand-in for an unidentified library's count state, taken (and ignored) by a FrameCountLogMessage constructor.
package app.listeners;

public interface CountState {
}

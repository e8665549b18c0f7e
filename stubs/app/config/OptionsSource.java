// Stand-in for an unidentified library's options source, taken (and ignored) by a FrameCountLogMessage constructor.
package app.config;

public interface OptionsSource {
}

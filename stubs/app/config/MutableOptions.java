// Stand-in for an unidentified library's writable options, set by FrameCountLogMessage's merged lambda.
package app.config;

public class MutableOptions extends Options {
    public boolean singleMode;
    public int mode;
}

// Stand-in for an unidentified library's count receiver, called by FrameCountLogMessage's merged lambda.
package app.listeners;

public interface CountTarget {
    void applyCount(int count);
}

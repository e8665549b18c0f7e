// Stand-in for an unidentified library's options type, handed to FrameCountLogMessage's merged lambda.
package app.config;

public class Options {
}

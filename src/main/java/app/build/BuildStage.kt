/*
 * Lists three build kinds; their ordinals run 0 to 2 in declaration order, ALPHA first.
 */
package app.build

/** The kind of build the app is running as: debuggable, side-loaded or store-installed. */
enum class BuildStage {
    ALPHA,
    BETA,
    RELEASE
}

/*
 * Abstract base with no members, usable only as a common type.
 */
package app.session;

public abstract class UploadOutcome {
}

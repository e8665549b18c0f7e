/*
 * Abstract class with no members; subclasses gain only its type.
 */
package app.session;

public abstract class AbstractStateMarker {
}

/*
 * Empty abstract base type with no state or behavior.
 */
package app.session;

public abstract class BaseSessionData {
}

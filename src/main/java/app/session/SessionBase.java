/*
 * Empty abstract base type in this package, with no state or members.
 */
package app.session;

public abstract class SessionBase {

}

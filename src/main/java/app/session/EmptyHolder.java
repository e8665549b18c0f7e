/*
 * Final class with no fields or methods; only its type exists.
 */
package app.session;

public final class EmptyHolder {
}

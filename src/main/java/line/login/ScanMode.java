/*
 * Two scan modes, normal and aggressive, with no data or behaviour of their own.
 */
package line.login;

public enum ScanMode {
    normal,

    aggressive
}

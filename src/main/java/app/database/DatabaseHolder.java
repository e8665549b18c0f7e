/*
 * Exposes one TableAccess through getOs, declared never to return null.
 */
package app.database;

import org.jetbrains.annotations.NotNull;

public interface DatabaseHolder {
    @NotNull
    TableAccess getOs();
}

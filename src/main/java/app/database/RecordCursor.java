/*
 * Read interface over query rows: a row count, moves to the first and next row, and column reads
 * by name. String, int, long and float columns each have a plain getter and a getOpt form whose
 * result may be null.
 */
package app.database;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecordCursor {
    int getCount();

    boolean moveToFirst();

    boolean moveToNext();

    @NotNull
    String getString(@NotNull String column);

    @Nullable
    String getOptString(@NotNull String column);

    int getInt(@NotNull String column);

    long getLong(@NotNull String column);

    @Nullable
    Long getOptLong(@NotNull String column);

    @Nullable
    Integer getOptInt(@NotNull String column);

    float getFloat(@NotNull String column);

    @Nullable
    Float getOptFloat(@NotNull String column);
}

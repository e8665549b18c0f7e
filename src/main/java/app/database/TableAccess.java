/*
 * Write and query operations on named tables, with parameter lists that mirror Android's
 * SQLiteDatabase; values travel as ContentValues and row filters as where clauses with separate
 * argument arrays.
 */
package app.database;

import android.content.ContentValues;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TableAccess {
    void insert(@NotNull String table, @Nullable String nullColumnHack, @Nullable ContentValues values);

    void insertOrThrow(@NotNull String table, @Nullable String nullColumnHack, @Nullable ContentValues values);

    int update(@NotNull String table, @NotNull ContentValues values, @Nullable String whereClause, @Nullable String[] whereArgs);

    void delete(@NotNull String table, @Nullable String whereClause, @Nullable String[] whereArgs);

    /**
     * Rows are not returned; they reach the caller only through the RecordCursor handed to block.
     */
    void query(@NotNull String table, @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String groupBy, @Nullable String having, @Nullable String orderBy, @Nullable String limit, @NotNull Function1<? super RecordCursor, Unit> block);
}

/*
 * Passes a query with its SQL-style clauses straight to TableAccess.query. Every clause defaults
 * to null, and the result comes through callback rather than a return value.
 */
package app.database

internal fun query(
    c: TableAccess,
    table: String,
    columns: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    groupBy: String? = null,
    having: String? = null,
    orderBy: String? = null,
    limit: String? = null,
    callback: (Any?) -> Unit
) {
    c.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, callback)
}

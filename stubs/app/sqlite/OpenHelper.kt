// Stand-in for androidx.sqlite SupportSQLiteOpenHelper (an open helper of one database).
package app.sqlite

interface OpenHelper {
    val databaseName: String?
}

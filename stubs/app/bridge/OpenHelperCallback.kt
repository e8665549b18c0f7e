// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Callback (the database's create/upgrade callback).
package app.bridge

abstract class OpenHelperCallback(@JvmField val version: Int)

// Stand-in for okio's Source as an okhttp exchange reads it.
package stream

interface DataSource

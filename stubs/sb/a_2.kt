// Stand-in for javax.inject.Provider (Dagger), under the name SettingsHandler uses.
package sb

interface a_2<T> {
    fun get(): T
}

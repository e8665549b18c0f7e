// Stand-in for a Dagger Factory (provider with get()), as SettingsHandler implements it.
package z3

interface b_2<T> {
    fun get(): T
}

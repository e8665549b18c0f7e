// Stands in for Firebase's ComponentRegistrar (the components a registrar hands out).
package components

interface ComponentProvider {
    fun getComponents(): Array<ComponentInstance>
}

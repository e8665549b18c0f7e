/*
 * All three aliases resolve to AppComponent, so they are one type.
 */
package app.session

// Other names under which the files reach the component container.
internal typealias ScreenActionContainer = AppComponent
internal typealias ServiceLocator = AppComponent
internal typealias Di = AppComponent

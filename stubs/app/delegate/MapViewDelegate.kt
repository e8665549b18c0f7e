// Stand-in for a marker interface of an outside library (the merged class overrides none of its members).
package app.delegate

interface MapViewDelegate

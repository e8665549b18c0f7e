// Stands in for an unidentified library's renderer resource.
package render

open class RenderResource

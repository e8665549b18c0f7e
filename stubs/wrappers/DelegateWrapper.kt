// Stand-in for a library wrapper around one delegate object (Play-services-maps Projection, Flutter keyboard channel handler).
package wrappers

open class DelegateWrapper(@JvmField var target: Any?)

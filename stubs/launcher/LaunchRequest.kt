// Stand-in for a Flutter plugin's launch request (the plugin is not identified).
package launcher

open class LaunchRequest

// Stand-in for Flutter's FlutterPlugin interface: the engine attaches and detaches each plugin.
package plugins

interface EnginePlugin {
    fun onAttachedToEngine(binding: PluginBinding)
    fun onDetachedFromEngine(binding: PluginBinding)
}

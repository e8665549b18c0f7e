// Stand-in for Flutter's FlutterPluginBinding: what the engine hands a plugin when it attaches it.
package plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class PluginBinding(val applicationContext: Context, val messenger: BinaryMessenger)

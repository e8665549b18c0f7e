// Stand-in for Flutter's BasicMessageChannel (a named channel with a codec on the engine's messenger).
package app.common

import app.engine.DartEngine
import app.tasks.TaskQueue

class MessageChannel(@JvmField val engine: DartEngine, @JvmField val name: String, @JvmField val codec: Any?, @JvmField val taskQueue: TaskQueue?)

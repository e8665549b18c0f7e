// Stand-in for Flutter's DartExecutor (the messenger system channels are built on).
package app.engine

class DartEngine(@JvmField val messenger: DartMessenger)

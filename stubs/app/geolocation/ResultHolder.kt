// Stand-in for the geolocator plugin's pending call: holds the channel result to answer.
package app.geolocation

import io.flutter.plugin.common.MethodChannel

class ResultHolder(@JvmField val result: MethodChannel.Result)

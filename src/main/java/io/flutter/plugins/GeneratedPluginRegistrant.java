/*
 * Adds each of the app's Flutter plugins to the engine in turn, creating a fresh instance on every
 * call. Each addition sits in its own try block. A plugin whose construction or registration
 * throws is logged and skipped, and the plugins after it still register.
 */
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the app's Flutter plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Failures reach only the error log and are never thrown to the caller, so a missing plugin
   * shows up later as an unanswered channel.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new plugin.esim.EsimCompatibilityPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin esim_compatibility, plugin.esim.EsimCompatibilityPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new flutter.channel.DeviceEnvironment());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_secure_storage, flutter.channel.DeviceEnvironment", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.geolocation.GeolocatorPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin geolocator_android, app.geolocation.GeolocatorPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.pinput.DeviceEnvironment());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin smart_auth, app.pinput.DeviceEnvironment", e);
    }
  }
}

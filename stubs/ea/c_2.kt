// Stand-in for an unidentified library source whose values SettingsHandler.r caches per key.
package ea

interface c_2

// Stand-in for an unidentified library class built by SettingsHandler variant 11.
package ba

class y_2(kind: Int)

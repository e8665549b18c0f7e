// Stand-in for an unidentified library class built by SettingsHandler variant 11.
package ba

class P_2(kind: Int)

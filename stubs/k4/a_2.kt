// Stand-in for a Play services maps delegate interface (obfuscated name).
package k4

interface a_2

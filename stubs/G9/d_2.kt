// Stand-in for the image descriptor the Flutter image decoder is handed (obfuscated name).
package G9

class d_2

// Stand-in for media3 Loader.Loadable (obfuscated name).
package R0

interface l_2

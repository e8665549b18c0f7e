// Stand-in for Flutter's FlutterRenderer (obfuscated name), as a render surface holds it.
package io.flutter.embedding.engine.renderer

open class k_2

package app.session

import java.io.File

/** Writes the files of a session into its folder as one bundle (recording config bundleFiles). */
class SessionFileWriter(@JvmField val folder: File)

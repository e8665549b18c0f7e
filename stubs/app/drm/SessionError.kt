// Stand-in for media3's DrmSession.DrmSessionException (only named in signatures here).
package app.drm

class SessionError(message: String?) : Exception(message)

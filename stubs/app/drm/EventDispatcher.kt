// Stand-in for media3's DrmSessionEventListener.EventDispatcher (only named in signatures here).
package app.drm

class EventDispatcher

// Stand-in for media3's Loader.ReleaseCallback (the merged class overrides none of its members).
package app.loader

interface ReleaseCallback

// Stand-in for media3's MediaLoadData.
package mediaload

class LoadData

// Stand-in for ReLinker's logger.
package B1

class a_2

// Stand-in for the datatransport BackendRegistry.
package E3

interface d_2

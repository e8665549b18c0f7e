// Stand-in for the datatransport WorkScheduler.
package D3

interface d_2

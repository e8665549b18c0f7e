// Stand-in for the datatransport EventStore.
package F3

interface c_2

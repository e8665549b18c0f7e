// Stand-in for a service interface built by a client factory.
package network

interface Service

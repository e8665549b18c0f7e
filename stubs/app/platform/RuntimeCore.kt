// Stands in for Google datatransport's TransportRuntime (its name is the scheduler's logger name).
package app.platform

class RuntimeCore

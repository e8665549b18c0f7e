// Stands in for Google datatransport's Scheduler interface (no member is overridden by name here).
package app.runtime

interface IntHolder

package app.common

/** A plain monitor object that a holder's lazy creation synchronizes on; [kind] tells which holder it serves. */
class SyncLock(@JvmField val kind: Int)

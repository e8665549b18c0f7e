package app.session

/** A cancel for a technical fault, carrying the exception that caused it (ends as TECH_FAULT). */
class TechFaultPolicy(@JvmField val exception: Exception) : BasePolicyHolder()

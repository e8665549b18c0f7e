// Stands in for an unidentified library result type returned by VerifyEndpoints' merged dead code (resolveDefault).
package app.sessionverify

enum class ResolveResult { DEFAULT }

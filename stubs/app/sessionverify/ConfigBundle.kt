// Stands in for an unidentified library type returned by VerifyEndpoints' merged dead code (fromConfig).
package app.sessionverify

class ConfigBundle

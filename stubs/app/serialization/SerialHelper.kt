// Stands in for an unidentified library type taken by VerifyEndpoints' merged dead code (fromConfig).
package app.serialization

class SerialHelper

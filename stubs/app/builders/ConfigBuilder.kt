// Stands in for an unidentified library builder that VerifyEndpoints' merged dead code (fromConfig) creates.
package app.builders

class ConfigBuilder

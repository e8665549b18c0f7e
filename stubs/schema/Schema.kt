// Stand-in for a part of an unidentified serializer-client builder library (the schema).
package schema

interface Schema

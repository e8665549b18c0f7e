// Stand-in for a Pigeon-generated FlutterApi reply value.
package flutterapi

class ApiResponse

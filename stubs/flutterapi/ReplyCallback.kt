// Stand-in for a Pigeon-generated FlutterApi result callback.
package flutterapi

interface ReplyCallback {
    fun success(value: ApiResponse)
    fun error(error: Throwable)
}

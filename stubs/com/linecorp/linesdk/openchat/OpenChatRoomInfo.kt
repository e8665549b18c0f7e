// Stand-in for the LINE Login SDK's open chat room info (not served on Maven Central): only the constructor the merged creator calls.
package com.linecorp.linesdk.openchat

class OpenChatRoomInfo(roomId: String?, landingPageUrl: String?)

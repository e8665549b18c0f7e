// Stand-in for Firebase Messaging's message dispatcher (constructor argument only).
package messaging

interface MessageDispatcher

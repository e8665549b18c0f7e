/*
 * Read-only value holder for one notification's ids, data, creation time and optional text.
 */
package notification

class NotificationRecord(
    val androidId: Int,
    val id: String,
    val fullData: String,
    val createdAt: Long,
    val title: String?,
    val message: String?
)

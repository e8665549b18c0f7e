/*
 * Sends the outcome of three kinds of callback to one ChannelResult. onError maps an error code to
 * an error reply with code and description. onLocation sends the mapped location. onComplete picks
 * its reply by kind.
 */
package app.pinput

import android.location.Location
import app.errors.ErrorListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import flutter.channel.ChannelResult
import app.recording.ErrorCodes
import positioning.LocationListener
import support.LocationMapper

class ResultCallback(
    val result: ChannelResult,
    val kind: Int,
) : OnCompleteListener<Any?>, ErrorListener, LocationListener {

    override fun onError(errorCode: Int) {
        result.error(
            ErrorCodes.toCode(errorCode),
            ErrorCodes.toDescription(errorCode),
            null,
        )
    }

    override fun onComplete(task: Task<Any?>) {
        // Kinds 0 and 7 both report task success as a Boolean. Any other kind replies null
        // whatever the task's outcome.
        when (kind) {
            0 -> {
                result.success(task.isSuccessful)
            }

            7 -> {
                if (task.isSuccessful) {
                    result.success(true)
                } else {
                    result.success(false)
                }
            }

            else -> {
                result.success(null)
            }
        }
    }

    override fun onLocation(location: Location?) {
        result.success(LocationMapper.toMap(location))
    }
}

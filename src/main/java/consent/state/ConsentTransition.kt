/*
 * Pairs a previous and a current consent state and nests each one as a JSON object under its own
 * key.
 */
package consent.state

import org.json.JSONException
import org.json.JSONObject

class ConsentTransition(
  val previous: ConsentState,
  val current: ConsentState
) {
  @Throws(JSONException::class)
  fun toJSONObject(): JSONObject =
    JSONObject().put("previous", previous.toJSONObject())
      .put("current", current.toJSONObject())
}

// Stands in for androidx.emoji2's DefaultEmojiCompatConfig.create (null when no font provider is installed).
package fontconfig

import android.content.Context
import androidx.recyclerview.widget.v_2

object FontConfigs {
    /**
     * Always null, as if no provider were installed.
     */
    @JvmStatic
    fun create(context: Context): v_2? = null
}

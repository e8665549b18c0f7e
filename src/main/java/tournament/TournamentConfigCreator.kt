/*
 * Creates TournamentConfig instances by handing the whole parcel to its parcel constructor;
 * newArray returns slots that all start null.
 */
package tournament

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.TournamentConfig

internal class TournamentConfigCreator : Parcelable.Creator<TournamentConfig> {
    override fun createFromParcel(parcel: Parcel): TournamentConfig = TournamentConfig(parcel)
    override fun newArray(size: Int): Array<out TournamentConfig?> = arrayOfNulls(size)
}

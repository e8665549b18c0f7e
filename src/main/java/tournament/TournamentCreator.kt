package tournament

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.Tournament

/**
 * Rebuilds a Tournament through its Parcel constructor; newArray returns slots that all start
 * null.
 */
internal class TournamentCreator : Parcelable.Creator<Tournament> {
    override fun createFromParcel(parcel: Parcel): Tournament = Tournament(parcel)
    override fun newArray(size: Int): Array<out Tournament?> = arrayOfNulls(size)
}

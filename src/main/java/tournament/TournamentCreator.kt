package tournament

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.Tournament

/**
 * Rebuilds a Tournament from the four strings its writeToParcel writes (the served Parcel
 * constructor reads parcel.toString() instead); newArray returns slots that all start null.
 */
internal class TournamentCreator : Parcelable.Creator<Tournament> {
    override fun createFromParcel(parcel: Parcel): Tournament = Tournament(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
    override fun newArray(size: Int): Array<out Tournament?> = arrayOfNulls(size)
}

package parcel.creators

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.model.ContextCreateContent

class ContextCreateContentCreator : Parcelable.Creator<ContextCreateContent> {
    // The served (Parcel) constructor is Kotlin-internal: the builder takes the fields writeToParcel writes.
    override fun createFromParcel(parcel: Parcel): ContextCreateContent {
        return ContextCreateContent.Builder().setSuggestedPlayerID(parcel.readString()).build()
    }

    override fun newArray(size: Int): Array<ContextCreateContent?> {
        return arrayOfNulls(size)
    }
}

package parcel.creators

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.model.ContextSwitchContent

class ContextSwitchContentCreator : Parcelable.Creator<ContextSwitchContent> {
    // The served (Parcel) constructor is Kotlin-internal: the builder takes the fields writeToParcel writes.
    override fun createFromParcel(parcel: Parcel): ContextSwitchContent {
        return ContextSwitchContent.Builder().setContextID(parcel.readString()).build()
    }

    override fun newArray(size: Int): Array<ContextSwitchContent?> {
        return arrayOfNulls(size)
    }
}

package parcel.creators

import android.os.Parcel
import android.os.Parcelable
import com.facebook.gamingservices.model.ContextChooseContent

class ContextChooseContentCreator : Parcelable.Creator<ContextChooseContent> {
    // The served (Parcel) constructor is Kotlin-internal: the builder takes the fields writeToParcel writes.
    override fun createFromParcel(parcel: Parcel): ContextChooseContent {
        return ContextChooseContent.Builder().setFilters(parcel.createStringArrayList()).setMaxSize(parcel.readInt()).setMinSize(parcel.readInt()).build()
    }

    override fun newArray(size: Int): Array<ContextChooseContent?> {
        return arrayOfNulls(size)
    }
}

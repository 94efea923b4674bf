/*
 * Carries an id with start and end strings and implements Parcelable so it can be passed in
 * Android Bundles or Intents.
 */
package apinew.model

import android.os.Parcel
import android.os.Parcelable

data class Message (
    var id : String ,
    var start : String ,
    var end : String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel values carry no names, so this order of id, start, end must match the reads in
        // createFromParcel.
        parcel.writeString(id)
        parcel.writeString(start)
        parcel.writeString(end)
    }

    class Creator : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            // The !! throws if a null is read, though writeToParcel only ever writes these
            // non-null properties.
            return Message(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = Creator()
    }
}

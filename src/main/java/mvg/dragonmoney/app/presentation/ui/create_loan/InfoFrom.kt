/*
 * Two-value enum that can travel in an Android Parcel. It writes its constant name as a string and
 * restores the constant by that name.
 */
package mvg.dragonmoney.app.presentation.ui.create_loan

import android.os.Parcel
import android.os.Parcelable

enum class InfoFrom: Parcelable {
    GET_MONEY, MY_INFO;

    override fun describeContents()= 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<InfoFrom> {
        /**
         * valueOf throws if the string is null or names no constant.
         */
        override fun createFromParcel(parcel: Parcel): InfoFrom = InfoFrom.valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<InfoFrom?> = arrayOfNulls(size)
    }
}

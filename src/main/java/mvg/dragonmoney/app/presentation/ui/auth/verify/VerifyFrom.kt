/*
 * Marks which screen opened verification and makes that marker parcelable by writing its constant
 * name.
 */
package mvg.dragonmoney.app.presentation.ui.auth.verify

import android.os.Parcel
import android.os.Parcelable

enum class VerifyFrom : Parcelable {
    SIGN_UP, MY_INFO;

    companion object CREATOR : Parcelable.Creator<VerifyFrom> {
        override fun createFromParcel(parcel: Parcel): VerifyFrom {
            // Reads back the name that writeToParcel stored; a null or unknown name throws here.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VerifyFrom?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}

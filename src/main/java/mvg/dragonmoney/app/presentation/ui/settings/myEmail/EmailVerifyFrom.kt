/*
 * Lets one of three verification origins pass through a Parcel by writing its constant name and
 * restoring it by that name.
 */
package mvg.dragonmoney.app.presentation.ui.settings.myEmail

import android.os.Parcel
import android.os.Parcelable

enum class EmailVerifyFrom : Parcelable {
  SETTINGS, GET_MONEY, GET_MONEY_NOT_ACTIVE;

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<EmailVerifyFrom> {
    override fun createFromParcel(parcel: Parcel): EmailVerifyFrom {
      // Reads back the name that writeToParcel wrote; a null or unknown name throws instead of
      // falling back to a default.
      return valueOf(parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<EmailVerifyFrom?> {
      return arrayOfNulls(size)
    }
  }
}

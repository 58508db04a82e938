/*
 * Enumerates the three kinds of photo, each serialized by its @SerialName, with value holding the
 * same string.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PhotoType(val value: String) {

    @SerialName("first_page_passport")
    PASS_FIRST_PAGE("first_page_passport"),

    @SerialName("second_page_passport")
    PASS_SECOND_PAGE("second_page_passport"),

    @SerialName("face_photo")
    SELFIE("face_photo");

    companion object {
        /**
         * Returns the very constant it receives through an exhaustive when; enum constants are
         * singletons, so no new object is made.
         */
        fun clone(type: PhotoType) : PhotoType {
            return when(type) {
                PASS_FIRST_PAGE -> PASS_FIRST_PAGE
                PASS_SECOND_PAGE -> PASS_SECOND_PAGE
                SELFIE -> SELFIE
            }
        }
    }
}

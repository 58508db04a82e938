/*
 * Binds one photo slot: a title and description, a layout that shows the uploaded file's name with
 * a remove control, and buttons to take a photo or pick one from the gallery.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mvg.dragonmoney.app.R

class LayoutPhotoBinding(root: View) : PlainBinding(root) {
    val photoLayoutTitleTextView: TextView = root.findViewById(R.id.photoLayoutTitleTextView)
    val descriptionTextView: TextView = root.findViewById(R.id.descriptionTextView)
    val uploadedPhotoParentLayout: LinearLayout = root.findViewById(R.id.uploadedPhotoParentLayout)
    val nameTextView: TextView = root.findViewById(R.id.nameTextView)
    /**
     * This is an ImageView rather than a Button, so its click listener is set as on any View.
     */
    val removeButton: ImageView = root.findViewById(R.id.removeButton)
    val takePhotoButton: Button = root.findViewById(R.id.takePhotoButton)
    val galleryButton: Button = root.findViewById(R.id.galleryButton)
}

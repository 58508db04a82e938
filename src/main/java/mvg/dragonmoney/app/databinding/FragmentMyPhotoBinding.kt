/*
 * Binds the photo screen: toolbar, title, three LayoutPhotoBinding slots for two passport pages
 * and a selfie, and submit. addUserFiles likewise takes three parts, two files and a selfie.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import mvg.dragonmoney.app.R

class FragmentMyPhotoBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val passportFirstPagePhotoLayout = LayoutPhotoBinding(root.findViewById(R.id.passportFirstPagePhotoLayout))
    val passportSecondPagePhotoLayout = LayoutPhotoBinding(root.findViewById(R.id.passportSecondPagePhotoLayout))
    val selfiePhotoLayout = LayoutPhotoBinding(root.findViewById(R.id.selfiePhotoLayout))
    val submitButton: Button = root.findViewById(R.id.submitButton)
}

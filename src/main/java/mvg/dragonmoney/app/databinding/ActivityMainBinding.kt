/*
 * Same shape as the auth binding: a single ProgressLoadingLayout found under the root at
 * construction.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.shared.custom.ProgressLoadingLayout

class ActivityMainBinding(root: View) : PlainBinding(root) {
    val progressLayout: ProgressLoadingLayout = root.findViewById(R.id.progressLayout)
}

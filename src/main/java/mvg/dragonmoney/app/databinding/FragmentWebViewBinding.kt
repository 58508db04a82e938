/*
 * Binds a screen made of the shared toolbar above a WebView, found by id at construction.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.webkit.WebView
import mvg.dragonmoney.app.R

class FragmentWebViewBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val webView: WebView = root.findViewById(R.id.webView)
}

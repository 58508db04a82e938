/*
 * Shows one URL, passed in through the fragment arguments, in a WebView with JavaScript, DOM
 * storage and third-party cookies on and zoom off. getInstance stores the link in the argument
 * bundle. initWebView runs from onViewCreated after the base class has set up the view, reads the
 * link back and loads it. The page client shows the base loading indicator when a page starts and
 * dismisses it when the page finishes.
 */
package mvg.dragonmoney.app.presentation.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentWebViewBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.shared.setupToolbar

class WebViewFragment : BaseFragment<FragmentWebViewBinding>(R.layout.fragment_web_view) {

    companion object {
        /**
         * Bundle key shared by getInstance, which writes the link, and initWebView, which reads
         * it.
         */
        private const val LINK = "Link"

        fun getInstance(link: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString(LINK, link)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Left empty, so phrase updates delivered through the base fragment change nothing on this
     * screen.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
    }

    private fun initWebView() {
        binding.apply {
            this@WebViewFragment.setupToolbar(toolbarLayout)
            // The non-null assertion throws if the fragment was created without getInstance or
            // with no link argument.
            val link = requireArguments().getString(LINK)!!

            webView.settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                builtInZoomControls = false
                setSupportZoom(false)
            }

            webView.apply {
                scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        // Runs for every navigation in the WebView, not only the first load, so
                        // the indicator reappears on each new page.
                        showLoading()
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        dismissLoading()
                        super.onPageFinished(view, url)
                    }

                }
            }
            // Set before loadUrl, so third-party cookies already apply to the first request.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            webView.apply {
                loadUrl(link)
            }
        }
    }


}

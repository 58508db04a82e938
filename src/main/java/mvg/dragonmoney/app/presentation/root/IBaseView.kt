/*
 * Lists the callbacks a screen implements for loading, server and network errors, messages and
 * phrase refresh.
 */
package mvg.dragonmoney.app.presentation.root

interface IBaseView {
    fun showLoading()
    fun dismissLoading()
    fun showServerError()
    fun showNetworkError()
    fun onMessage(message: String)
    fun onErrorMessage(message: String)
    fun refreshPhrases()
}

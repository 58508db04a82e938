package mvg.dragonmoney.app.presentation.root

/**
 * A fragment on top of the back stack that implements this takes Back over from BaseActivity.
 */
interface IBackPressedListener {
    fun onBackPressed()
}

/*
 * Binds the home screen: toolbar, embedded loan calculator, get money button, and four menu
 * entries for loans, info, cards and settings. The four entries share LayoutMainButtonBinding,
 * each wrapping a different container id. Every nested binding is created during construction in
 * declaration order.
 */
package mvg.dragonmoney.app.databinding

import android.view.View
import android.widget.Button
import mvg.dragonmoney.app.R

class FragmentMainBinding(root: View) : PlainBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val loanCalculatorLayout = LayoutLoanCalculatorBinding(root.findViewById(R.id.loanCalculatorLayout))
    val getMoneyButton: Button = root.findViewById(R.id.getMoneyButton)
    val myLoansButtonLayout = LayoutMainButtonBinding(root.findViewById(R.id.myLoansButtonLayout))
    val myInfoButtonLayout = LayoutMainButtonBinding(root.findViewById(R.id.myInfoButtonLayout))
    val myCardsButtonLayout = LayoutMainButtonBinding(root.findViewById(R.id.myCardsButtonLayout))
    val mySettingsButtonLayout = LayoutMainButtonBinding(root.findViewById(R.id.mySettingsButtonLayout))
}

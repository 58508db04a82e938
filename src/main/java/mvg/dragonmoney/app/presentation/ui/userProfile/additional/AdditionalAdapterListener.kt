package mvg.dragonmoney.app.presentation.ui.userProfile.additional

import mvg.dragonmoney.app.models.BankModel
import mvg.dragonmoney.app.models.CityModel

/**
 * The pickers the additional-info cards open; the screen shows them and hands the choice back.
 */
interface AdditionalAdapterListener {
    fun openCitiesDialog(completedListener: (CityModel) -> Unit)
    fun openDatePickerDialog(completedListener: (String) -> Unit)
    fun openBanksDialog(completedListener: (BankModel) -> Unit)
}

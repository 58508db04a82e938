/*
 * Receives the city whose row was tapped in the cities list.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.recycler

import mvg.dragonmoney.app.models.CityModel

interface ItemClickListener {
    fun itemClick(model: CityModel)
}

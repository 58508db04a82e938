/*
 * Holds a city's guid and name, both required.
 */
package mvg.dragonmoney.app.models

data class CityModel(
    val guid: String,
    val name: String
)

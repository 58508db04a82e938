/*
 * Serializable class with no properties, so it encodes as an empty JSON object.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.Serializable

@Serializable
class MobileContacts

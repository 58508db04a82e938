package mvg.dragonmoney.app.data

import kotlinx.serialization.json.JsonBuilder

/**
 * Settings for decoding error bodies: keys the error model does not declare are skipped.
 */
fun JsonBuilder.parseErrorJson() {
    ignoreUnknownKeys = true
}

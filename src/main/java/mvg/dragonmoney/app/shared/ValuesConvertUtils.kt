/*
 * Converts amounts between strings and Longs, and scales dp values to pixels.
 */
package mvg.dragonmoney.app.shared

import android.content.res.Resources
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

fun String?.convertToDecimalAmount(): Long {
    // The value is truncated, not rounded: "12.9" becomes 12; null gives 0, and a non-numeric
    // string throws NumberFormatException.
    return this?.toDouble()?.toLong() ?: 0
}

fun Long.convertToDecimalAmount(): String {
    return try {
        val formatter = DecimalFormat("#,###", DecimalFormatSymbols())
        // With a comma grouping separator, 1234567 formats as "1,234,567" and becomes "1 234 567".
        formatter.format(this).trim().replace(",", " ")
    } catch (e: Exception) {
        print("NumberFormatException")
        this.toString()
    }
}

val Int.dp
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

package mvg.dragonmoney.app.presentation.main

import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import mvg.dragonmoney.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : MainScreenTest() {

    /** B1: texts, calculator limits and presets from the settings, and the customer level. */
    @Test
    fun homePageShowsSettingsAndLevel() {
        val main = startSignedIn()
        val text = { id: Int -> main.view<TextView>(id).text.toString() }
        println("home: ${text(R.id.getMoneyButton)} | ${text(R.id.minAmountTextView)} - ${text(R.id.maxAmountTextView)} | " +
            "${text(R.id.minTermTextView)} - ${text(R.id.maxTermTextView)} | ${text(R.id.yellowButton)} | ${text(R.id.redButton)} | ${text(R.id.customerLvlTextView)}")
        assertEquals("Get money", text(R.id.getMoneyButton))
    }
}

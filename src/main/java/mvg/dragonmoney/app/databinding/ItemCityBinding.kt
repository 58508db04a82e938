/*
 * Binds one city row, a single name label, and inflate builds it from item_city.
 */
package mvg.dragonmoney.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import mvg.dragonmoney.app.R

class ItemCityBinding(root: View) : PlainBinding(root) {
    val cityNameTextView: TextView = root.findViewById(R.id.cityNameTextView)

    companion object {
        // Pass attachToParent false inside a RecyclerView adapter, because the RecyclerView
        // attaches item views itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemCityBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_city, parent, attachToParent)
    }
}

/*
 * Lists cities for the picker dialog, one text row per CityModel, and passes the tapped city to
 * the ItemClickListener given at construction. Each submitted list is diffed with CityDiffUtil,
 * which matches rows by guid and redraws a row only when its model is no longer equal.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.cities_picker_dialog.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.databinding.ItemCityBinding
import mvg.dragonmoney.app.models.CityModel

class CitiesRecyclerAdapter(
    private val listener: ItemClickListener
) : ListAdapter<CityModel, CitiesRecyclerAdapter.CityViewHolder>(CityDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CityViewHolder(
        ItemCityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) = holder.bind(getItem(position))

    inner class CityViewHolder(private val binding: ItemCityBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(model: CityModel) {
            binding.cityNameTextView.text = model.name
            // The listener is set on every bind, so a recycled row reports the city it shows now
            // and not the one it showed before.
            binding.root.setOnClickListener { listener.itemClick(model) }
        }
    }

    class CityDiffUtil : DiffUtil.ItemCallback<CityModel>() {
        override fun areItemsTheSame(oldItem: CityModel, newItem: CityModel) = oldItem.guid == newItem.guid
        override fun areContentsTheSame(oldItem: CityModel, newItem: CityModel) = oldItem == newItem
    }
}

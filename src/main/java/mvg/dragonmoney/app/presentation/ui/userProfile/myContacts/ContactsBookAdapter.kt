/*
 * Shows a searchable list of phone-book contacts and reports which one the user taps. The adapter
 * keeps two lists: data holds every contact it has received, and filteredList is the subset
 * actually displayed. submitData appends to both, and filter rebuilds filteredList from data.
 * Binding and the item count always read filteredList, and each row's click hands its contact to
 * the constructor's callback.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myContacts

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import mvg.dragonmoney.app.databinding.ItemContactBookBinding
import mvg.dragonmoney.app.models.ContactBookModel
import mvg.dragonmoney.app.shared.forWhileDisable

class ContactsBookAdapter(
    val clickListener: (contact: ContactBookModel) -> Unit
) : RecyclerView.Adapter<ContactsBookAdapter.ContactBookViewHolder>() {

    private var data = ArrayList<ContactBookModel>()
    private var filteredList = ArrayList<ContactBookModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactBookViewHolder {
        val binding = ItemContactBookBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContactBookViewHolder(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitData(list: List<ContactBookModel>){
        // Appends rather than replaces, so calling it again with the same contacts lists them
        // twice; the new items also bypass any active search text.
        data.addAll(list)
        filteredList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactBookViewHolder, position: Int) {
        // Positions index filteredList, matching getItemCount, so both stay in step after a
        // filter.
        holder.bind(filteredList[position])
    }

    override fun getItemCount(): Int = filteredList.size

    @SuppressLint("NotifyDataSetChanged")
    fun filter(filteredText: String) {
        // Always rebuilding from data lets a shorter query widen the results again, not only
        // narrow them.
        filteredList.clear()

        if (filteredText.isEmpty()) {
            filteredList.addAll(data)
        } else {
            // Both sides are lowercased, so a query "an" matches a fullName "Anna" at its start.
            val nameFilter = filteredText.lowercase()
            data.forEach { item ->
                if (item.fullName.lowercase().contains(nameFilter)) {
                    filteredList.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    inner class ContactBookViewHolder(
        val binding: ItemContactBookBinding
    ) : RecyclerView.ViewHolder(binding.root){

        fun bind(model: ContactBookModel) {
            binding.displayedNameTextView.text = model.fullName
            binding.numberTextView.text = model.phone

            binding.root.setOnClickListener {
                // The row view is passed to forWhileDisable before the callback runs.
                binding.root.forWhileDisable()
                clickListener(model)
            }
        }

    }

}

/*
 * Binds loans to rows and shows or hides the list. Each row reads the phrase map passed at
 * construction every time it binds: the until label and the status text both come from it.
 * showLoans submits a list to the screen's loansAdapter and switches between the list and the
 * empty-state title. ListAdapter matches rows by id and redraws those whose model changed.
 */
package mvg.dragonmoney.app.presentation.ui.loans

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import mvg.dragonmoney.app.data.models.http.LoansResponseModel
import mvg.dragonmoney.app.databinding.ItemLoanBinding
import mvg.dragonmoney.app.shared.convertToDate

/**
 * One row per loan: amount, repayment date and the status phrase.
 */
class LoansAdapter(
    private val phrases: HashMap<String, String>
) : ListAdapter<LoansResponseModel, LoansAdapter.LoanViewHolder>(LoansDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LoanViewHolder(
        ItemLoanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: LoanViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class LoanViewHolder(private val binding: ItemLoanBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LoansResponseModel) {
            binding.amountTextView.text = item.amount.toString()
            // A date in another form than the server's is shown as it came.
            val termDate = convertToDate(item.termDate)?.let { SimpleDateFormat("dd.MM.yyyy").format(it) }
            // Example: with the until phrase "until", a parsed date prints as "until dd.MM.yyyy".
            // A null termDate prints "until " with nothing after it.
            binding.termDateTextView.text = "${phrases["until"].orEmpty()} ${termDate ?: item.termDate.orEmpty()}"
            // The phrase key comes from the status enum's textKey. When the map has no phrase for
            // it, the enum name, such as PENDING, is shown.
            binding.statusTextView.text = phrases[item.status.textKey] ?: item.status.name
        }
    }

    class LoansDiffUtil : DiffUtil.ItemCallback<LoansResponseModel>() {
        override fun areItemsTheSame(oldItem: LoansResponseModel, newItem: LoansResponseModel) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: LoansResponseModel, newItem: LoansResponseModel) =
            oldItem == newItem
    }
}

/**
 * Hands the loans to the screen's adapter; an empty list shows the empty-state text instead.
 */
fun List<LoansResponseModel>.showLoans(fragment: MyLoansFragment) {
    // submitList diffs in the background, but the visibility below follows this list at once.
    fragment.loansAdapter.submitList(this)
    // The two flags are always set to opposites, so exactly one of the two views is visible.
    fragment.binding.emptyStateTitle.isVisible = isEmpty()
    fragment.binding.loansList.isVisible = isNotEmpty()
}

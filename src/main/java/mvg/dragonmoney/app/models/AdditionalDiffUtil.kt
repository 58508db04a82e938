package mvg.dragonmoney.app.models

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * Items are edited in place, so only the same instance counts as unchanged contents.
 */
class AdditionalDiffUtil : DiffUtil.ItemCallback<AdditionalInfoModel>() {
    override fun areItemsTheSame(oldItem: AdditionalInfoModel, newItem: AdditionalInfoModel) =
        oldItem.itemType == newItem.itemType

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: AdditionalInfoModel, newItem: AdditionalInfoModel) =
        oldItem === newItem
}

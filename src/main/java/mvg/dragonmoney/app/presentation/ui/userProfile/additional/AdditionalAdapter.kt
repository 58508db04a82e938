/*
 * Shows a RecyclerView list of extra profile sections (address, work and bank payout account),
 * each with its own view holder. Items arrive through ListAdapter's submitted list. Holders use
 * the shared expand/collapse lambda to get their row rebound. The error setters edit section items
 * in place at fixed positions, and bindUserModelForUpdated copies the edited values into a
 * UserModel before it is sent.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.additional

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.data.models.http.Address
import mvg.dragonmoney.app.data.models.http.AddressUpdateError
import mvg.dragonmoney.app.data.models.http.PayAccount
import mvg.dragonmoney.app.data.models.http.PayAccountUpdateError
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.models.http.Work
import mvg.dragonmoney.app.data.models.http.WorkUpdateError
import mvg.dragonmoney.app.databinding.ItemAddressBinding
import mvg.dragonmoney.app.databinding.ItemPayAccountBinding
import mvg.dragonmoney.app.databinding.ItemWorkBinding
import mvg.dragonmoney.app.models.AdditionalDiffUtil
import mvg.dragonmoney.app.models.AdditionalInfoModel

/**
 * phrases is passed unchanged to every holder as its text lookup; listener goes only to the
 * address and pay-account holders, because WorkViewHolder is built without it.
 */
class AdditionalAdapter(
    private val phrases: HashMap<String, String>,
    private val listener: AdditionalAdapterListener
) : ListAdapter<AdditionalInfoModel, RecyclerView.ViewHolder>(AdditionalDiffUtil()) {

    /**
     * Every holder gets this lambda and calls it with its position, so the row is rebound and
     * redrawn after expanding or collapsing without submitting a new list.
     */
    private val expandOrCollapseListener: (position: Int) -> Unit = { position ->
        notifyItemChanged(position)
    }

    /**
     * Fixed indexes that the error setters rely on: currentList must hold the address item at 0,
     * work at 1 and pay account at 2, or the cast in getUiModelByType throws ClassCastException.
     */
    companion object{
        const val ADDRESS_POSITION = 0
        const val WORK_POSITION = 1
        const val BANK_POSITION = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the integer from getItemViewType, turned back into the ItemType enum; both
        // address kinds share one holder and layout, and any other type throws.
        val type = AdditionalInfoModel.ItemType.getByValue(viewType)

        return when (type) {
            AdditionalInfoModel.ItemType.REG_ADDRESS, AdditionalInfoModel.ItemType.RES_ADDRESS ->
                AddressViewHolder(
                    binding = ItemAddressBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    phrases = phrases,
                    itemCallback = expandOrCollapseListener,
                    listener = listener
                )
            AdditionalInfoModel.ItemType.WORK -> WorkViewHolder(
                binding = ItemWorkBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                phrases = phrases,
                itemCallback = expandOrCollapseListener
            )
            AdditionalInfoModel.ItemType.BANK -> PayAccountViewHolder(
                binding = ItemPayAccountBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                phrases = phrases,
                itemCallback = expandOrCollapseListener,
                listener = listener
            )
            else -> throw Exception("Type not implemented")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class decides the cast, so an item whose model class does not match its
        // ItemType fails here with ClassCastException; holders of any other class are left
        // unbound.
        when (holder) {
            is AddressViewHolder -> holder.bind(getItem(position) as AdditionalInfoModel.AddressUiModel)
            is WorkViewHolder -> holder.bind(getItem(position) as AdditionalInfoModel.WorkUiModel)
            is PayAccountViewHolder -> holder.bind(getItem(position) as AdditionalInfoModel.PayAccountUIModel)
            else -> {
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.value
    }

    fun setAddressError(error: AddressUpdateError) {
        // The item is changed in place rather than through submitList, so DiffUtil sees no change;
        // the explicit notifyItemChanged afterwards is what rebinds the row to show the error.
        getUiModelByType<AdditionalInfoModel.AddressUiModel>(ADDRESS_POSITION).apply {
            setError(error)
        }
        notifyItemChanged(ADDRESS_POSITION)
    }

    fun setWorkError(error: WorkUpdateError) {
        getUiModelByType<AdditionalInfoModel.WorkUiModel>(WORK_POSITION).apply {
            setError(error)
        }
        notifyItemChanged(WORK_POSITION)
    }

    fun setPayAccountError(error: PayAccountUpdateError) {
        getUiModelByType<AdditionalInfoModel.PayAccountUIModel>(BANK_POSITION).apply {
            setError(error)
        }
        notifyItemChanged(BANK_POSITION)
    }

    /**
     * Because T is reified, the cast checks the real class at runtime, so a wrong item at the
     * position throws instead of passing through.
     */
    private inline fun <reified T : AdditionalInfoModel> getUiModelByType(position: Int): T =
        currentList[position] as T

    fun bindUserModelForUpdated(userModel: UserModel) {
        // Overwrites the UserModel fields with each section's current values; if the list holds
        // several items of one kind, the last one wins.
        currentList.forEach { item ->
            when (item) {
                is AdditionalInfoModel.WorkUiModel -> {
                    userModel.work = Work(
                        id = item.id,
                        name = item.name,
                        address = item.address,
                        profession = item.profession,
                        wages = item.wages,
                        experience = item.experience,
                        pensioner = item.pensioner,
                        selfEmployed = item.selfEmployed
                    )
                }
                is AdditionalInfoModel.AddressUiModel -> {
                    // livingAddress is replaced only when the item has a guidBpm, so with a null
                    // guidBpm the previous livingAddress stays, while address below is replaced
                    // either way.
                    item.guidBpm?.let {
                        userModel.livingAddress = Address(
                            null,
                            state = item.state,
                            locality = item.locality,
                            street = item.street,
                            guidBpm = item.guidBpm
                        )
                    }
                    userModel.address = Address(
                        null,
                        state = item.state,
                        locality = item.locality,
                        street = item.street,
                        guidBpm = item.guidBpm
                    )
                }
                is AdditionalInfoModel.PayAccountUIModel -> {
                    userModel.payAccount = PayAccount(
                        id = item.id,
                        bank = item.bank,
                        accountNumber = item.accountNumber,
                        bvn = item.bvn
                    )
                }
            }
        }
    }
}

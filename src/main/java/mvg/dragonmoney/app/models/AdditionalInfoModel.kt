/*
 * Holds the UI state for the additional-info items: registration address, residence address, work
 * and bank account. Each subclass fixes its itemType and itemPosition, copies fields from its http
 * data model through setModel, and keeps the last update error given to setError. setModel does
 * not clear that error, so the two calls can run in either order.
 */
package mvg.dragonmoney.app.models

import mvg.dragonmoney.app.data.models.http.Address
import mvg.dragonmoney.app.data.models.http.AddressUpdateError
import mvg.dragonmoney.app.data.models.http.PayAccount
import mvg.dragonmoney.app.data.models.http.PayAccountUpdateError
import mvg.dragonmoney.app.data.models.http.Work
import mvg.dragonmoney.app.data.models.http.WorkUpdateError

abstract class  AdditionalInfoModel {
    abstract var itemType: ItemType
    abstract var itemPosition: Long

    /**
     * The numeric codes are 2, 3, 5 and 6, so there are gaps. They are separate from itemPosition,
     * which orders the items as 1, 3, 4 and 5.
     */
    enum class ItemType (val value: Int) {
        REG_ADDRESS(2),
        RES_ADDRESS(3),
        WORK(5),
        BANK(6);

        companion object {
            /**
             * Returns the first entry whose code matches, or null when none does. For example,
             * getByValue(4) returns null.
             */
            fun getByValue(value: Int) = ItemType.values().firstOrNull { it.value == value }
        }
    }

    class PayAccountUIModel (
        var id: Long? = null,
        var bank: Long? = null,
        var bankName: String? = null,
        var accountNumber: String? = null,
        var bvn: String? = null,
        var payAccountUpdateError: PayAccountUpdateError? = null
    ) : AdditionalInfoModel() {
        override var itemType = ItemType.BANK
        override var itemPosition: Long = 5
        var isExpanded = false

        fun setModel(model: PayAccount, bankList: List<BankModel>) {
            this.id = model.id
            this.bank = model.bank
            // A null bank id, or an id that is not in bankList, gives a null bankName and replaces
            // any earlier name.
            this.bankName = model.bank?.let { findBankNameByBankId(it, bankList) }
            this.accountNumber = model.accountNumber
            this.bvn = model.bvn
        }

        fun setError(payAccountUpdateError: PayAccountUpdateError) {
            this.payAccountUpdateError = payAccountUpdateError
        }

        /**
         * Scans the list in order and returns the first match, so with duplicate ids the earlier
         * entry wins. An empty list gives null.
         */
        private fun findBankNameByBankId(selectedBankId: Long, bankList: List<BankModel>): String? {
            for (bank in bankList) {
                if (bank.id == selectedBankId) {
                    return bank.name
                }
            }
            return null
        }
    }

    class AddressUiModel(
        var id: Long? = null,
        var isResidenceAddress: Boolean = true,
        var state: String? = null,
        var locality: String? = null,
        var street: String? = null,
        var addressUpdateError: AddressUpdateError? = null
    ) : AdditionalInfoModel() {
        /**
         * Both values are computed once, at construction, from the constructor flag. With the
         * default flag of true, the item is RES_ADDRESS at position 1, and a later setModel(model,
         * false) changes only the isResidenceAddress field.
         */
        override var itemType: ItemType = if (isResidenceAddress) ItemType.RES_ADDRESS else ItemType.REG_ADDRESS
        override var itemPosition = if (isResidenceAddress) 1L else 3L
        var guidBpm: String? = null
        var isExpanded = false

        var isDisabled = false

        companion object{
            /**
             * Two addresses count as the same when state, locality and street are equal, and null
             * equals null. The id and guidBpm fields play no part in the comparison.
             */
            fun compareResAndRegAddress (resAddress: Address, regAddress: Address): Boolean {
                return (resAddress.state == regAddress.state
                        && resAddress.locality == regAddress.locality
                        && resAddress.street == regAddress.street)
            }
        }

        /**
         * Copies the identity fields id and guidBpm as well as the text fields. The error,
         * isExpanded and isDisabled keep their current values.
         */
        fun setModel(model: Address, isResidenceAddress: Boolean) {
            this.isResidenceAddress = isResidenceAddress
            this.state = model.state
            this.locality = model.locality
            this.street = model.street
            this.id = model.id
            this.guidBpm = model.guidBpm
        }

        fun setError(addressUpdateError: AddressUpdateError) {
            this.addressUpdateError = addressUpdateError
        }
    }

    class WorkUiModel(
        var id:Long? = null,
        var name: String? = null,
        var address: String? = null,
        var profession: String? = null,
        var wages: String? = null,
        var experience: String? = null,
        var selfEmployed: Boolean = false,
        var pensioner: Boolean = false,
        var workUpdateError: WorkUpdateError? = null
    ): AdditionalInfoModel() {
        /**
         * Work sits at position 4, between the registration address at 3 and the bank account at
         * 5.
         */
        override var itemType = ItemType.WORK
        override var itemPosition: Long = 4

        var isExpanded = false

        /**
         * The source's fields map by name; id and any stored error stay unchanged.
         */
        fun setModel(model: Work) {
            this.name = model.name
            this.address = model.address
            this.profession = model.profession
            this.wages = model.wages
            this.experience = model.experience
            this.selfEmployed = model.selfEmployed
            this.pensioner = model.pensioner
        }

        fun setError(workUpdateError: WorkUpdateError) {
            this.workUpdateError = workUpdateError
        }
    }

}

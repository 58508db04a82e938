/*
 * Describes a user account as sent and received over HTTP through kotlinx.serialization, with
 * nested work, address, passport, payment-account, customer-level and contact records.
 */
package mvg.dragonmoney.app.data.models.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload without it fails to decode. Every other missing key falls
 * back to null, except isPhoneActive and isEmailActive, which become false, and
 * userFileListResponse, which starts as an empty list. SerialName maps the snake_case keys to
 * camelCase properties, so renaming a property keeps its key while editing the annotation changes
 * the key. freeDays is the only constructor property that cannot be reassigned after construction.
 */
@Serializable
data class UserModel(
    var id: Long,
    var email: String? = null,
    @SerialName("push_token") var pushToken: String? = null,
    @SerialName("first_name") var firstName: String? = null,
    @SerialName("last_name") var lastName: String? = null,
    @SerialName("middle_name") var middleName: String? = null,
    @SerialName("id_card") var idCard: String? = null,
    var inn: String? = null,
    @SerialName("date_of_birth") var dateOfBirth: String? = null,
    var phone: String? = null,
    @SerialName("free_days") val freeDays: Int? = null,
    var gender: GenderType? = null,
    var citizenship: String? = null,
    @SerialName("marital_status") var maritalStatus: String? = null,
    @SerialName("children_number") var childrenNumber: Int? = null,
    var nationality: String? = null,
    var work: Work? = null,
    var address: Address? = null,
    @SerialName("living_address") var livingAddress: Address? = null,
    var passport: Passport? = null,
    @SerialName("is_active") var isActive: Boolean? = null,
    @SerialName("is_phone_active") var isPhoneActive: Boolean = false,
    @SerialName("is_email_active") var isEmailActive: Boolean = false,
    @SerialName("phone_without_cc") var phoneWithoutCc: Long? = null,
    @SerialName("phone_country_code") var phoneCountryCode: String? = null,
    @SerialName("need_phone_validation") var needPhoneValidation: Boolean? = null,
    @SerialName("pay_account") var payAccount: PayAccount? = null,
    @SerialName("max_loan_amount") var maxLoanAmount: Float? = null,
    @SerialName("customer_level") var customerLevel: CustomerLevel? = null,
    @SerialName("contacts") var userContacts: List<ContactModel>? = null,
    @SerialName("mobile_contacts") var mobileContacts: List<MobileContacts>? = null
) {
    // Serialized, but kept out of the constructor, copy, equals, hashCode and toString
    var userFileListResponse: ArrayList<FileResponse> = ArrayList()
}

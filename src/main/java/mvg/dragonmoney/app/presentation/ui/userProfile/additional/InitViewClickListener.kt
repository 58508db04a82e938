/*
 * Handles the save click on an additional-info screen. If the required inputs are filled, it marks
 * the loan stage, copies the adapter's edits into userModel, and sends it to the profile view
 * model or, with the device's ANDROID_ID, to the loan view model.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.additional

import android.provider.Settings
import android.view.View
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.shared.forWhileDisable

class InitViewClickListener(
    private val targetView: View,
    private val fragment: BaseAdditionalInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        targetView.forWhileDisable()

        if (fragment.requirementInputsFilled()) {
            fragment.createLoanViewModel.updateStage(BaseAdditionalInfoFragment.STAGE_INFO)
            // This must run before either send below so the submitted userModel carries the edits;
            // if the adapter is null, the model goes out unchanged.
            fragment.additionalAdapter?.bindUserModelForUpdated(fragment.userModel)

            if (fragment.infoFrom == InfoFrom.MY_INFO) {
                fragment.userProfileViewModel.updateUserAdditionalInfo(fragment.userModel)
            } else {
                val deviceId = Settings.Secure.getString(
                    fragment.requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                fragment.createLoanViewModel.updateFromAdditional(
                    fragment.userModel,
                    deviceId
                )
            }
        }
    }
}

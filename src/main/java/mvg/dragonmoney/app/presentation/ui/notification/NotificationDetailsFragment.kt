/*
 * Shows one notification passed in the arguments and marks it read on the server. onViewCreated
 * fills the title, description and date from the model, then wires observers on
 * NotificationDetailsViewModel. After that it requests the toolbar phrase and sends the read call.
 * When readLiveData emits, an empty fragment result is posted under "requestKey".
 */
package mvg.dragonmoney.app.presentation.ui.notification

import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentNotificationDetailsBinding
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.notification.model.NotificationModel
import mvg.dragonmoney.app.presentation.viewModels.NotificationDetailsViewModel
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.formatDate
import mvg.dragonmoney.app.shared.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationDetailsFragment :
    BaseFragment<FragmentNotificationDetailsBinding>(R.layout.fragment_notification_details) {

    private val viewModel by viewModel<NotificationDetailsViewModel>()

    override val phrasesObserver = Observer<HashMap<String, String>> {
        it.setPhraseOnText("notification", binding.toolbarLayout.titleAndButtonTextView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This expects the argument that getInstance stores. Without the notification, the !!
        // throws.
        val model = BundleCompat.getParcelable(requireArguments(), NOTIFICATION, NotificationModel::class.java)!!
        setupToolbar(binding.toolbarLayout)
        with(binding) {
            titleTextView.text = model.title
            descriptionTextView.text = model.description
            createdTextView.text = formatDate(model.created)
        }
        setupObservers(viewModel)
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        // The notification center reloads its list once the item is marked read.
        viewModel.readLiveData.observe(viewLifecycleOwner) {
            // Only the signal matters here, since the bundle is empty. The listening screen has to
            // register the same "requestKey" to receive it.
            setFragmentResult("requestKey", bundleOf())
        }
        viewModel.getDetailsPhrases()
        // onViewCreated runs again whenever the view is recreated, for example after rotation, so
        // the read call can be sent more than once.
        viewModel.markAsRead(model.id)
    }

    companion object {
        private const val NOTIFICATION = "notification"

        fun getInstance(model: NotificationModel): NotificationDetailsFragment {
            return NotificationDetailsFragment().apply {
                // NotificationModel goes into the bundle as a Parcelable and is read back with
                // BundleCompat in onViewCreated.
                arguments = bundleOf(NOTIFICATION to model)
            }
        }
    }
}

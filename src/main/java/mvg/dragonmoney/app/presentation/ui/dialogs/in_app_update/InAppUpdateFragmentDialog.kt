/*
 * Shows a full-screen bottom sheet that downloads a new APK and lets the user install it once the
 * download is done. When the view is created, it observes two view-model streams. The phrase map
 * fills the title, description and button text. The update string starts the download, and its
 * progress callback drives the percentage label and the progress bar. Dragging and hiding are
 * turned off for this sheet.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs.in_app_update

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.databinding.FragmentInAppUpdateBinding
import mvg.dragonmoney.app.presentation.root.BaseFullScreenBottomSheetFragment
import mvg.dragonmoney.app.presentation.viewModels.UpdateAppViewModel
import mvg.dragonmoney.app.shared.DownloadApk
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import mvg.dragonmoney.app.shared.forWhileDisable
import org.koin.androidx.viewmodel.ext.android.viewModel

class InAppUpdateFragmentDialog :
    BaseFullScreenBottomSheetFragment<FragmentInAppUpdateBinding>(R.layout.fragment_in_app_update) {

    private val viewModel by viewModel<UpdateAppViewModel>()
    /**
     * Lazy, so requireContext() is first called when the observer or the button needs the
     * downloader, after the fragment is attached.
     */
    private val updateApp: DownloadApk by lazy { DownloadApk(requireContext()) }

    private val updateAppObserver = Observer<String> {
        lifecycleScope.launch {
            // The LiveData value may be null, and no download is started for null.
            if (it != null) {
                updateApp.startDownloadingApk(it, "app") { progress ->
                    binding.progressText.text = "${progress}%"
                    binding.progressBar.progress = progress
                    // Only a progress value of exactly 100 enables the install button.
                    if (progress==100){
                        binding.installButton.isEnabled=true
                    }
                }
            }
        }
    }
    private val phraseObserver = Observer<HashMap<String, String>> {
        it.setPhraseOnText("update_available", binding.updateTitle)
        it.setPhraseOnText("new_update_being_download", binding.updateDescription)
        it.setPhraseOnText("install", binding.installButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.phrasesFlow.observe(viewLifecycleOwner, phraseObserver)
        viewModel.updateAppLiveData.observe(viewLifecycleOwner, updateAppObserver)
        // The update request is made after both observers are attached to the view lifecycle.
        viewModel.getUpdate()
    }

    private fun initView() {
        binding.installButton.setOnClickListener {
            it.forWhileDisable()
            updateApp.installNewVersion()
        }

    }

    override fun onResume() {
        super.onResume()
        // Swallow the back key release so the update dialog cannot be dismissed
        dialog!!.setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP }
        // Phrases are requested again on each resume, so the texts are refreshed each time the
        // sheet returns to the foreground.
        viewModel.getPhrases()
    }

    class Builder {
        fun build(): InAppUpdateFragmentDialog = InAppUpdateFragmentDialog()
    }

    /**
     * Dragging is turned off here and hiding on the next line.
     */
    override fun isDraggable(): Boolean = false

    override fun isHideable(): Boolean = false
}

/*
 * Collects three photos, the first and second passport pages and a selfie, from the camera or the
 * gallery, and enables submit when the view model says every required type is present. A chosen
 * image path goes through imageSelectedCallback into MyPhotoViewModel and into that type's slot on
 * screen. The view model's live data then drives the screen: the saved file list fills the slots,
 * a removal hides a slot, and an upload result ends the flow. selectedPhotoType is shared state:
 * each photo button sets it before a capture starts, and the callback reads it when the path
 * returns. On submit, the uploaded file ids are collected per type and handed to
 * CreateLoanViewModel.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.FileResponse
import mvg.dragonmoney.app.data.models.http.PhotoType
import mvg.dragonmoney.app.databinding.FragmentMyPhotoBinding
import mvg.dragonmoney.app.databinding.LayoutPhotoBinding
import mvg.dragonmoney.app.models.RemoteOrLocalFile
import mvg.dragonmoney.app.presentation.root.BaseActivity
import mvg.dragonmoney.app.presentation.root.BaseFragment
import mvg.dragonmoney.app.presentation.ui.create_loan.InfoFrom
import mvg.dragonmoney.app.presentation.ui.userProfile.additional.BaseAdditionalInfoFragment
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyPhotoViewModel
import mvg.dragonmoney.app.shared.ImagePathPicker
import mvg.dragonmoney.app.shared.forWhileDisable
import mvg.dragonmoney.app.shared.openFragment
import mvg.dragonmoney.app.shared.setupToolbar
import mvg.dragonmoney.app.shared.core.setPhraseOnText
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyPhotoFragment : BaseFragment<FragmentMyPhotoBinding> (R.layout.fragment_my_photo) {
    private val myPhotoViewModel by viewModel<MyPhotoViewModel>()
    private val createLoanViewModel by sharedViewModel<CreateLoanViewModel>()

    /**
     * Built in onCreate with this fragment and imageSelectedCallback, and null until then, so
     * gallery clicks reach it through a safe call.
     */
    private var imagePathPicker: ImagePathPicker? = null
    private var infoFrom: InfoFrom? = null

    /**
     * Set by whichever camera or gallery button was tapped last; imageSelectedCallback reads it,
     * so a result that arrives before any button sets it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedPhotoType: PhotoType
    /**
     * Set in onAttach only for MY_INFO or GET_MONEY; with any other infoFrom it stays unset, and
     * initPhrases would throw when it reads it.
     */
    private lateinit var toolbarPhrase: String
    private lateinit var submitButtonPhrase: String

    /**
     * Server file id per photo type, so each type keeps one id and a newer id replaces an older
     * one; filled from the loaded file list and from upload responses, and its values go to
     * createLoanViewModel.
     */
    private val filesList = HashMap<PhotoType, Long>()

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. If the permission is granted, a CameraFragment dialog returns
     * its path to imageSelectedCallback; if denied, the activity shows its permission dialog.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (it)
            CameraFragment.Builder().listener { path -> imageSelectedCallback(path) }
                .build().show(parentFragmentManager, CameraFragment::class.simpleName)
        else
            (requireActivity() as BaseActivity<*>).showDialogForPermission()
    }

    companion object {
        private const val INFO_FROM = "info_from"

        /**
         * Stage keys passed to createLoanViewModel.updateStage for taking a photo, submitting, and
         * a finished upload.
         */
        private const val STAGE_TAKE_PHOTO = "take_photo_next_button"
        private const val STAGE_SUBMIT = "my_photos_next_button"
        private const val STAGE_UPLOADED = "photo_uploaded"

        /**
         * Stores infoFrom in the arguments bundle so onAttach can read it back; requireArguments
         * throws if the fragment was created without this method.
         */
        fun getInstance(infoFrom: InfoFrom): MyPhotoFragment {
            return MyPhotoFragment().apply {
                Bundle().let {
                    it.putParcelable(INFO_FROM, infoFrom)
                    arguments = it
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        infoFrom = requireArguments().getParcelable(INFO_FROM)

        // Picks the phrase keys for the toolbar and submit button: MY_INFO shows "submit" under
        // "my_info", and GET_MONEY shows "next" under "my_contacts".
        when(infoFrom) {
            InfoFrom.MY_INFO -> {
                submitButtonPhrase = "submit"
                toolbarPhrase = "my_info"
            }
            InfoFrom.GET_MONEY -> {
                submitButtonPhrase = "next"
                toolbarPhrase = "my_contacts"
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        imagePathPicker = ImagePathPicker(this, ::imageSelectedCallback)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
        initPhrases()

        // Requested after the observers are attached in initViewModel, so the file list that comes
        // back is shown in the slots.
        myPhotoViewModel.getMyPhotoList()
    }

    private fun initView() {
        // The chat menu item opens the support chat link taken from the settings, if one is set
        setupToolbar(binding.toolbarLayout, menuRes = R.menu.chat_menu, itemClickListener = {
            lifecycleScope.launch {
                // Suspends until the setting is read; a null result opens nothing.
                myPhotoViewModel.getSettingSync("support_chat_url")
                    ?.let { chatLink -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(chatLink))) }
            }
        })

        // Each camera button records its type, asks for the camera permission (the camera opens
        // only if it is granted), and reports the take-photo stage.
        binding.passportFirstPagePhotoLayout.takePhotoButton.setOnClickListener {
            it.forWhileDisable()
            selectedPhotoType = PhotoType.PASS_FIRST_PAGE
            openCamera()
            createLoanViewModel.updateStage(STAGE_TAKE_PHOTO)
        }

        binding.passportSecondPagePhotoLayout.takePhotoButton.setOnClickListener {
            it.forWhileDisable()
            selectedPhotoType = PhotoType.PASS_SECOND_PAGE
            openCamera()
            createLoanViewModel.updateStage(STAGE_TAKE_PHOTO)
        }

        binding.selfiePhotoLayout.takePhotoButton.setOnClickListener {
            it.forWhileDisable()
            selectedPhotoType = PhotoType.SELFIE
            openCamera()
            createLoanViewModel.updateStage(STAGE_TAKE_PHOTO)
        }

        // Each photo can also come from the gallery.
        mapOf(
            PhotoType.PASS_FIRST_PAGE to binding.passportFirstPagePhotoLayout,
            PhotoType.PASS_SECOND_PAGE to binding.passportSecondPagePhotoLayout,
            PhotoType.SELFIE to binding.selfiePhotoLayout
        ).forEach { (type, layout) ->
            layout.galleryButton.setOnClickListener {
                it.forWhileDisable()
                selectedPhotoType = type
                imagePathPicker?.pickImage()
            }
        }

        // Starts uploading all photos held by the view model; the result comes back through
        // fileUploadedObserver.
        binding.submitButton.setOnClickListener {
            it.forWhileDisable()
            myPhotoViewModel.uploadAllFiles()
            createLoanViewModel.updateStage(STAGE_SUBMIT)
        }
    }

    private fun initViewModel() {
        setupObservers(myPhotoViewModel)

        myPhotoViewModel.phrasesFlow.observe(viewLifecycleOwner, phrasesObserver)
        myPhotoViewModel.fileListLiveData.observe(viewLifecycleOwner, fileListObserver)
        myPhotoViewModel.fileUploadedLiveData.observe(viewLifecycleOwner, fileUploadedObserver)
        // A removal the view model reports hides that type's slot through removeImage.
        myPhotoViewModel.fileRemovedLiveData.observe(viewLifecycleOwner,
            ::removeImage)
    }

    private fun initPhrases() {
        myPhotoViewModel.getPhrases(listOf(
            toolbarPhrase,
            "my_photos",
            submitButtonPhrase,
            "take_a_photo",
            "photo_of_the_first_page_passport",
            "please_take_a_picture_of_the",
            "photo_of_the_second_page",
            "please_take_picture_second_page",
            "your_photo",
            "please_take_full_face_picture"
        ))
    }

    /**
     * Fills the title, toolbar, submit button and the title, description and button text of each
     * of the three slots from the map of phrase keys.
     */
    override val phrasesObserver = Observer<HashMap<String, String>> {
        it.setPhraseOnText("my_photos", binding.titleTextView)
        it.setPhraseOnText(toolbarPhrase, binding.toolbarLayout.titleAndButtonTextView)
        it.setPhraseOnText(submitButtonPhrase, binding.submitButton)

        binding.passportFirstPagePhotoLayout.run {
            it.setPhraseOnText("photo_of_the_first_page_passport", photoLayoutTitleTextView)
            it.setPhraseOnText("please_take_a_picture_of_the", descriptionTextView)
            it.setPhraseOnText("take_a_photo", takePhotoButton)
        }

        binding.passportSecondPagePhotoLayout.run {
            it.setPhraseOnText("photo_of_the_second_page", photoLayoutTitleTextView)
            it.setPhraseOnText("please_take_picture_second_page", descriptionTextView)
            it.setPhraseOnText("take_a_photo", takePhotoButton)
        }

        binding.selfiePhotoLayout.run {
            it.setPhraseOnText("your_photo", photoLayoutTitleTextView)
            it.setPhraseOnText("please_take_full_face_picture", descriptionTextView)
            it.setPhraseOnText("take_a_photo", takePhotoButton)
        }
    }

    /**
     * An empty list only refreshes the submit button. Otherwise every file is shown in its slot,
     * and only files that have an id are added to filesList, so local files without an id are
     * shown but not recorded.
     */
    private val fileListObserver = Observer<List<RemoteOrLocalFile>> {
        if (it.isEmpty())
            checkButtonState()
        else it.forEach { file ->
            initFileModel(file)
            file.id?.let { id -> filesList.put(file.type, id) }
        }
    }

    /**
     * The uploaded stage is reported first in every case. From MY_INFO the fragment simply closes.
     * Otherwise the response ids are merged into filesList: for example, {SELFIE→5} plus a
     * response PASS_FIRST_PAGE id 9 gives {SELFIE→5, PASS_FIRST_PAGE→9}, and both ids go to
     * createLoanViewModel before the additional-info screen replaces this one. A null response
     * passes on only the ids already held.
     */
    private val fileUploadedObserver = Observer<List<FileResponse>?> {
        createLoanViewModel.updateStage(STAGE_UPLOADED)

        if(infoFrom == InfoFrom.MY_INFO) {
            closeFragment()
        }

        else {
            it?.forEach { response -> filesList.put(response.picType, response.id) }
            createLoanViewModel.updateFromMyPhoto(filesList.values)
            openFragment(BaseAdditionalInfoFragment.getInstance(InfoFrom.GET_MONEY),
                isReplace = true
            )
        }
    }

    private fun openCamera() {
        requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
    }

    /**
     * Wraps the path in a file model typed by PhotoType.clone of the current selection, registers
     * it with the view model first, and then shows its slot.
     */
    private fun imageSelectedCallback(path: String) {
        RemoteOrLocalFile(
            localPath = path,
            type = PhotoType.clone(selectedPhotoType)
        ).let {
            myPhotoViewModel.addOrReplacePhoto(it)
            initFileModel(it)
        }
    }

    private fun initFileModel(model: RemoteOrLocalFile) {
        model.type.run {
            when(this) {
                PhotoType.PASS_FIRST_PAGE -> initPhotoUi(this, binding.passportFirstPagePhotoLayout)
                PhotoType.PASS_SECOND_PAGE -> initPhotoUi(this, binding.passportSecondPagePhotoLayout)
                PhotoType.SELFIE -> initPhotoUi(this, binding.selfiePhotoLayout)
            }
        }
    }

    /**
     * Shows the slot and names it with type.value. The remove button asks the view model to drop
     * that type, and the slot is hidden only when the view model reports the removal back through
     * fileRemovedLiveData. The submit button is re-checked after each slot is shown.
     */
    private fun initPhotoUi(type: PhotoType, layout: LayoutPhotoBinding) = layout.run {
        nameTextView.text = type.value

        uploadedPhotoParentLayout.visibility = View.VISIBLE
        removeButton.apply {
            visibility = View.VISIBLE

            setOnClickListener {
                it.forWhileDisable()
                myPhotoViewModel.removeFile(type)
            }
        }

        checkButtonState()
    }

    /**
     * Hides both the photo area and the remove button of the slot for that type, then re-checks
     * whether submit may be enabled.
     */
    fun removeImage(type: PhotoType) {
        val removedLayout = when(type) {
            PhotoType.PASS_FIRST_PAGE -> binding.passportFirstPagePhotoLayout
            PhotoType.PASS_SECOND_PAGE -> binding.passportSecondPagePhotoLayout
            PhotoType.SELFIE -> binding.selfiePhotoLayout
        }
        removedLayout.uploadedPhotoParentLayout.visibility = View.GONE
        removedLayout.removeButton.visibility = View.GONE
        checkButtonState()
    }

    /**
     * Whether submit is enabled depends only on the view model's allTypePhotoAllowed, not on the
     * slots shown here.
     */
    fun checkButtonState() {
        binding.submitButton.isEnabled = myPhotoViewModel.allTypePhotoAllowed()
    }
}

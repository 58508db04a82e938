/*
 * Registers a TakePicture launcher. On its first onStart it creates a timestamped JPEG under the
 * cache photos directory, shares it through a FileProvider URI built from the package name and
 * suffix, and launches the camera. The callback passes the file's absolute path only when the
 * image was saved, then dismisses.
 */
package mvg.dragonmoney.app.presentation.ui.userProfile.myPhoto

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import java.io.File

/**
 * Takes one photo with the device camera into a cache file and hands its path to the listener.
 * It shows no window of its own; instances come only from Builder.
 */
class CameraFragment private constructor(
    private val selectedListener: ((String) -> Unit)?
) : DialogFragment() {

    data class Builder(var selectedListener: ((String) -> Unit)? = null) {
        fun listener(selectedListener: (String) -> Unit) = apply { this.selectedListener = selectedListener }
        fun build() = CameraFragment(this.selectedListener)
    }

    private lateinit var photoFile: File

    /**
     * Registered at construction, before the fragment is created, as the Activity Result API
     * requires.
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved ->
        if (saved) selectedListener?.invoke(photoFile.absolutePath)
        // Dismissed whether or not a photo was taken.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = false
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again when the camera returns, so an existing file means the launch already
        // happened.
        if (::photoFile.isInitialized) return
        photoFile = File(File(requireContext().cacheDir, PHOTOS_DIRECTORY).apply { mkdirs() },
            "photo_${System.currentTimeMillis()}.jpg")
        takePictureLauncher.launch(
            FileProvider.getUriForFile(
                requireContext(), requireContext().packageName + FILE_PROVIDER_SUFFIX, photoFile
            )
        )
    }

    companion object {
        const val PHOTOS_DIRECTORY = "photos"
        const val FILE_PROVIDER_SUFFIX = ".fileprovider"
    }
}

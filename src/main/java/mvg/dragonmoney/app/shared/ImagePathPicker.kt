package mvg.dragonmoney.app.shared

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Picks an image from the gallery and copies it into a cache file, whose path goes to the
 * callback. Build it before the fragment is created, since it registers an activity result.
 */
class ImagePathPicker(private val fragment: Fragment, private val callback: (String) -> Unit) {

    private val pickImageLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri ?: return@registerForActivityResult
        val context = fragment.requireContext()
        val file = File(File(context.cacheDir, "photos").apply { mkdirs() },
            "picked_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
            callback(file.absolutePath)
        }
    }

    fun pickImage() = pickImageLauncher.launch("image/*")
}

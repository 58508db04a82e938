package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.FileResponse
import mvg.dragonmoney.app.data.models.http.PhotoType
import mvg.dragonmoney.app.models.RemoteOrLocalFile
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class MyPhotoViewModel : BaseViewModel() {

    /**
     * One file per photo type, remote (from the server) or local (taken here, not yet uploaded).
     */
    private val files = HashMap<PhotoType, RemoteOrLocalFile>()

    val fileListLiveData = MutableLiveData<List<RemoteOrLocalFile>>()
    val fileRemovedLiveData = LiveEvent<PhotoType>()
    val fileUploadedLiveData = LiveEvent<List<FileResponse>?>()

    fun getMyPhotoList() {
        viewModelScope.execute({
            when (val result = userRepository.getUserPhotoList()) {
                is BaseResponse.Success -> {
                    result.data.forEach {
                        files[it.picType] = RemoteOrLocalFile(id = it.id, url = it.url, type = it.picType)
                    }
                    fileListLiveData.value = files.values.toList()
                }
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
            }
        })
    }

    fun addOrReplacePhoto(file: RemoteOrLocalFile) {
        files[file.type] = file
    }

    fun allTypePhotoAllowed() = PhotoType.values().all { files.containsKey(it) }

    fun removeFile(type: PhotoType) {
        viewModelScope.execute({
            // A file only taken here is dropped locally; an uploaded one is deleted on the server.
            val result = if (files[type]?.localPath == null) userRepository.removeFile(type)
            else BaseResponse.Success(Unit)
            when (result) {
                is BaseResponse.Success -> {
                    files.remove(type)
                    fileRemovedLiveData.value = type
                }
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
            }
        })
    }

    /**
     * Sends the three types together when any of them was taken here; otherwise the server already
     * holds them all.
     */
    fun uploadAllFiles() {
        if (files.values.none { it.localPath != null }) {
            // Posted, so it arrives after the caller's own steps, as an upload's answer would.
            fileUploadedLiveData.postValue(files.values.mapNotNull { file ->
                file.id?.let { FileResponse(it, file.type, file.url) }
            })
            return
        }
        viewModelScope.execute({
            // A type already stored on the server goes as an empty part, which keeps the stored file.
            val parts = PhotoType.values().map { type ->
                val path = files[type]?.localPath
                val body = path?.let { File(it).asRequestBody("image/jpeg".toMediaTypeOrNull()) }
                    ?: ByteArray(0).toRequestBody("image/jpeg".toMediaTypeOrNull())
                MultipartBody.Part.createFormData(type.value, path?.let { File(it).name } ?: type.value, body)
            }
            when (val result = userRepository.addUserFiles(parts[0], parts[1], parts[2])) {
                is BaseResponse.Success -> {
                    // The cached user now holds the files: re-emitting it refreshes the profile's ticks.
                    userRepository.getUserData()
                    fileUploadedLiveData.value = result.data
                }
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Error -> handleError(result)
            }
        })
    }
}

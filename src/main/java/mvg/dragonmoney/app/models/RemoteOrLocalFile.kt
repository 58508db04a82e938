package mvg.dragonmoney.app.models

import mvg.dragonmoney.app.data.models.http.PhotoType

/**
 * A photo either picked on the device (localPath) or already on the server (id, url).
 */
data class RemoteOrLocalFile(
    val id: Long? = null,
    val localPath: String? = null,
    val url: String? = null,
    val type: PhotoType
)

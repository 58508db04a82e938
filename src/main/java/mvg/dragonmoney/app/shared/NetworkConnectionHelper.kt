/*
 * Decides whether the device is online in two stages: it asks ConnectivityManager whether the
 * active network uses Wi-Fi, cellular, Ethernet or Bluetooth transport, and only then opens a TCP
 * probe to confirm that traffic actually gets through. The probe runs on the IO dispatcher and
 * resumes the caller's suspended coroutine with the result.
 */
package mvg.dragonmoney.app.shared

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import mvg.dragonmoney.app.App

suspend fun isNetworkAvailable(): Boolean {
    val connectivityManager =
        App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A missing active network or missing capabilities skips the probe and falls through to false.
    connectivityManager.activeNetwork?.let { connWork ->
        connectivityManager.getNetworkCapabilities(connWork)?.let {
            if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            ) {
                return checkConnection()
            }
        }
    }
    return false
}

// Probes real reachability with a TCP connection to a public DNS server.
private suspend fun checkConnection(): Boolean {
    return suspendCancellableCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val sock = Socket()
                val sockAddr = InetSocketAddress("8.8.8.8", 53)

                // use closes the socket whether connect succeeds or throws; a timeout after 3000
                // ms raises SocketTimeoutException, an IOException, so it resumes with false.
                sock.use { it.connect(sockAddr, 3000) }

                continuation.resume(true) {}
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resume(false) {}
            }
        }
    }
}

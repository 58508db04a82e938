package mvg.dragonmoney.app.presentation.root

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.PhrasesAndSettingsProvider
import mvg.dragonmoney.app.data.models.http.UserModel
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import mvg.dragonmoney.app.shared.NetworkError
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Each error or message is shown once, however many screens observe the view model. The
 * provider is a Koin factory, so each view model hears only the phrase maps it asked for.
 */
open class BaseViewModel : ViewModel(), KoinComponent {

    val mServerErrorLiveData = BannerLiveEvent<Unit>()
    val mNetworkErrorLiveData = BannerLiveEvent<Unit>()
    val mMessageLiveData = BannerLiveEvent<String>()
    val mErrorMessageLiveData = BannerLiveEvent<String>()
    val mIsLoadingLiveDada = LiveEvent<Boolean>()

    private val phrasesAndSettingsProvider: PhrasesAndSettingsProvider by inject()
    val userRepository: IUserRepository by inject()

    /**
     * Plain LiveData, so a value that arrives before the screen observes is still handed over;
     * the flows behind them replay nothing, so they are collected from init. Both collections
     * subscribe before init returns, even when the view model is made inside a main-thread
     * coroutine (as the network dialog's is), where a plain launch would wait.
     */
    private val phrasesLiveData = MutableLiveData<HashMap<String, String>>()
    val phrasesFlow: LiveData<HashMap<String, String>> = phrasesLiveData
    private val userLiveData = MutableLiveData<UserModel>()
    val userFlow: LiveData<UserModel> = userLiveData

    private val timerRunningLiveData = MutableLiveData<Boolean>()
    val timerLiveData: LiveData<Boolean> = timerRunningLiveData
    private val timerTextMutableLiveData = MutableLiveData<String>()
    val timerTextLiveData: LiveData<String> = timerTextMutableLiveData
    private var timerJob: Job? = null

    init {
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            phrasesAndSettingsProvider.phrasesFlow.collect { phrasesLiveData.value = it }
        }
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            userRepository.getUserFlow().collect { userLiveData.value = it }
        }
    }

    /**
     * Runs the action on the main thread. An exception it throws becomes the server or network
     * banner; an auth failure has already sent the user to the auth screen.
     */
    fun execute(
        scope: CoroutineScope = viewModelScope,
        showLoading: Boolean = true,
        action: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(Dispatchers.Main.immediate) {
        if (showLoading) isLoading(true)
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            when {
                NetworkError.isServerError(e) -> mServerErrorLiveData.setOrPost(Unit)
                NetworkError.isNetworkError(e) -> mNetworkErrorLiveData.setOrPost(Unit)
                NetworkError.isAuthFailure(e) -> {}
                else -> mServerErrorLiveData.setOrPost(Unit)
            }
        } finally {
            if (showLoading) isLoading(false)
        }
    }

    fun CoroutineScope.execute(
        action: suspend CoroutineScope.() -> Unit,
        showLoading: Boolean = true
    ): Job = execute(this, showLoading, action)

    fun isLoading(isLoading: Boolean) {
        mIsLoadingLiveDada.setOrPost(isLoading)
    }

    /**
     * A null message shows the default server error.
     */
    fun showError(message: String?) {
        if (message == null) mServerErrorLiveData.setOrPost(Unit)
        else mErrorMessageLiveData.setOrPost(message)
    }

    fun handleError(error: BaseResponse.Error) {
        showError(error.msg)
    }

    /**
     * Returns true when the response carries field errors for the screen to show.
     */
    fun handleFieldError(error: BaseResponse.ErrorData<*>): Boolean {
        isLoading(false)
        return error.errorFields != null
    }

    fun getPhrases(keys: List<String?>) {
        phrasesAndSettingsProvider.getPhrases(keys)
    }

    suspend fun getPhrasesSync(keys: List<String>): HashMap<String, String> =
        phrasesAndSettingsProvider.getPhrasesSync(keys)

    suspend fun getSettingsAsync(keys: List<String>): HashMap<String, String> =
        phrasesAndSettingsProvider.getSettingsSync(keys)

    suspend fun getSettingSync(key: String): String? = phrasesAndSettingsProvider.getSettingSync(key)

    suspend fun getPhraseSync(key: String): String? = phrasesAndSettingsProvider.getPhraseSync(key)

    suspend fun getErrorByKey(key: String): String = phrasesAndSettingsProvider.getError(key)

    /**
     * A new start cancels the running countdown. timerLiveData is true while it runs.
     */
    fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch(Dispatchers.Main.immediate) {
            timerRunningLiveData.value = true
            for (seconds in TIMER_SECONDS downTo 1) {
                timerTextMutableLiveData.value = String.format("%02d:%02d", seconds / 60, seconds % 60)
                delay(1000)
            }
            timerRunningLiveData.value = false
        }
    }

    private fun <T> MutableLiveData<T>.setOrPost(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }

    companion object {
        const val TIMER_SECONDS = 60
    }
}

/*
 * Loads the main screen's data and passes it to the UI through three LiveEvent fields, plus the
 * LiveData that getLoanPercent returns. Each public method starts its own repository call, either
 * inside viewModelScope.execute or in a liveData builder. Failures go to handleError or
 * handleFieldError from BaseViewModel. No method needs another to have run first. The only state
 * kept outside this object is the push token in DataStoreUtils.
 */
package mvg.dragonmoney.app.presentation.viewModels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.hadilq.liveevent.LiveEvent
import mvg.dragonmoney.app.data.BaseResponse
import mvg.dragonmoney.app.data.models.http.CreateFCMRequestModel
import mvg.dragonmoney.app.data.models.http.LoanPercentRequest
import mvg.dragonmoney.app.data.models.http.LoanPercentResponse
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.data.repository.loansRepository.ILoansRepository
import mvg.dragonmoney.app.data.repository.notificationRepository.INotificationRepository
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

class MainViewModel(
    private val repository: IUserRepository,
    private val notifyRep: INotificationRepository,
    private val loanRep: ILoansRepository,
    private val commonRepository: IAppCommonRepository
) : BaseViewModel() {

    /**
     * Carries the merged settings-and-phrases map that initMainPage builds.
     */
    val initializerMainPageLiveData = LiveEvent<HashMap<String, String>>()
    /**
     * Carries the count of unread notifications from getNotification.
     */
    val notificationsLiveData = LiveEvent<Int>()
    /**
     * Carries the update URL when getUpdate finds a newer build that may be installed.
     */
    val updateAppLiveData = LiveEvent<String>()

    fun initMainPage(phrases: List<String>, settings: List<String>) {
        viewModelScope.execute({
            val map = HashMap<String, String>()
            val userData = userRepository.requestUserData()
            val settingMap = getSettingsAsync(settings)
            val phraseMapSync = getPhrasesSync(phrases)
            // Settings go in first and phrases second, so a key in both ends with the phrase
            // value; for example, settings {a=1} and phrases {a=2} give {a=2}.
            map.putAll(settingMap)
            map.putAll(phraseMapSync)
            // A failed user-data request is reported, but the map is still published afterwards.
            if (userData is BaseResponse.Error) {
                handleError(userData)
            }
            initializerMainPageLiveData.value = map
        })
    }

    fun sendFCMTokenToServer() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            viewModelScope.execute({
                val old = DataStoreUtils.getPushToken()
                Log.d("sendFCMTokenToServer", old.toString())
                // Only a token that differs from the stored one is sent, so a repeated callback
                // with the same token does nothing.
                if (token != old) {
                    val request = CreateFCMRequestModel(
                        token = token!!,
                        platform = "android"
                    )
                    // The token is stored before the request is made, and an Error or ErrorData
                    // result clears it again.
                    DataStoreUtils.setPushToken(token!!)
                    when (val result = repository.createFcm(request)) {
                        is BaseResponse.Error -> {
                            handleError(result)
                            DataStoreUtils.setPushToken("")
                        }
                        is BaseResponse.ErrorData -> {
                            handleFieldError(result)
                            DataStoreUtils.setPushToken("")
                        }
                        is BaseResponse.Success -> {}
                    }
                }

            })
        }
    }

    fun getNotification() {
        viewModelScope.execute({
            when (val result = notifyRep.getNotifications()) {
                is BaseResponse.Error -> handleError(result)
                is BaseResponse.ErrorData -> handleFieldError(result)
                is BaseResponse.Success -> {
                    // Posts the number of unread items; for example, five notifications of which
                    // two are read give 3.
                    notificationsLiveData.postValue(result.data.filter { notify -> !notify.markAsRead }.size)
                }
            }
        })
    }

    /**
     * Each call returns a new LiveData whose block runs once it is observed. It emits once on
     * success and nothing on either error result, with the loading flag set around the request.
     */
    fun getLoanPercent(amount: Int, days: Int): LiveData<LoanPercentResponse> = liveData {
        isLoading(true)
        when (val result = loanRep.getLoanPercent(LoanPercentRequest(amount, days))) {
            is BaseResponse.Error -> {
                handleError(result)
            }
            is BaseResponse.ErrorData -> {

            }
            is BaseResponse.Success -> {
                emit(result.data)
            }
        }
        // Reached on every outcome, so the loading flag is cleared even when nothing was emitted.
        isLoading(false)
    }

    fun getUpdate() {
        viewModelScope.execute({
            // Both error results are ignored, so a failed check shows the user nothing.
            when (val result = commonRepository.updateApp()) {
                is BaseResponse.Error -> {

                }
                is BaseResponse.ErrorData -> {

                }
                is BaseResponse.Success -> {
                    // 1 is the version code of the installed build
                    if (1 < result.data.updateVersion!! && result.data.allowUpdate == true) {
                        // Posted only when updateVersion is above 1 and allowUpdate is true; for
                        // example, version 2 with allowUpdate null posts nothing.
                        updateAppLiveData.postValue(result.data.updateUrl)
                    }
                }
            }
        })
    }

}

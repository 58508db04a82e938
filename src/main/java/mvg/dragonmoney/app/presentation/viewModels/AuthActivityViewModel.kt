package mvg.dragonmoney.app.presentation.viewModels

import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import mvg.dragonmoney.app.models.UserState
import mvg.dragonmoney.app.presentation.root.BaseViewModel
import mvg.dragonmoney.app.shared.DataStoreUtils

class AuthActivityViewModel : BaseViewModel() {

    /**
     * Polled by the splash screen on each frame, so it is read from outside the main thread's
     * ordering.
     */
    @Volatile
    var keep = true

    val userStateLiveData = LiveEvent<UserState>()

    /**
     * A missing stored state counts as not logged in. The splash lifts once the state is known.
     */
    fun getUserState() {
        viewModelScope.launch {
            userStateLiveData.value = DataStoreUtils.getUserState() ?: UserState.NotLogged
            keep = false
        }
    }
}

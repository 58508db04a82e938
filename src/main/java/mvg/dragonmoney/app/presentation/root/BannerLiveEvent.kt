package mvg.dragonmoney.app.presentation.root

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The banner events: as with LiveEvent, a value reaches only observers registered before it was
 * set, but only the first of them to be active acts on it. Screens stay alive under the one on
 * top and observe the same shared view models, and each would show the activity's one banner.
 */
class BannerLiveEvent<T> : MutableLiveData<T>() {

    private var version = 0
    private var handledVersion = 0
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    private fun wrap(observer: Observer<in T>): Observer<T> {
        val registeredAt = version
        return Observer<T> { value ->
            if (version > registeredAt && version > handledVersion) {
                handledVersion = version
                observer.onChanged(value)
            }
        }.also { wrappers[observer] = it }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData removes the wrapper itself when the owner is destroyed.
        wrappers.entries.removeAll { it.value === observer }
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }

    override fun setValue(value: T) {
        version++
        super.setValue(value)
    }
}

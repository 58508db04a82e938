/*
 * Starts Koin once with the application context and the data, mapper and presentation modules, and
 * keeps the started application. getKoinInstance can resolve a type only after init has run.
 */
package mvg.dragonmoney.app.di

import android.content.Context
import kotlinx.serialization.ExperimentalSerializationApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin

object DI {
    private var diApp: KoinApplication? = null

    @ExperimentalSerializationApi
    fun init(appContext: Context) {
        // startKoin starts the global Koin context, and Koin rejects a second start while one is
        // running, so init should run only once per process.
        diApp = startKoin {
            androidContext(appContext)
            modules(
                dataModule,
                mapperModule,
                presentationModule
            )
        }
    }

    // Resolves a dependency from Koin outside of a KoinComponent
    inline fun <reified T> getKoinInstance(): T {
        return object : KoinComponent {
            val value: T by inject()
        }.value
    }
}

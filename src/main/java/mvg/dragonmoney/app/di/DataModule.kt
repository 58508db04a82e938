/*
 * Declares the Koin bindings for the data layer: the JSON configuration, three Room databases, the
 * DataStore, one OkHttp client and one Retrofit instance, the API interfaces Retrofit generates,
 * the DAOs and the repositories. Every binding except the phrases provider is a single, built
 * lazily on first request and then shared. So every API goes through the same client and its
 * header interceptor, and the repositories share one set of DAOs. Koin resolves get() calls by
 * type at creation time, so declaration order does not matter: IAuthRepository is listed before
 * the IUserRepository it needs.
 */
package mvg.dragonmoney.app.di

import androidx.room.Room
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import mvg.dragonmoney.app.App
import mvg.dragonmoney.app.data.AppPhrasesDataBase
import mvg.dragonmoney.app.data.AppSettingsDataBase
import mvg.dragonmoney.app.data.PhrasesAndSettingsProvider
import mvg.dragonmoney.app.data.UserDataBase
import mvg.dragonmoney.app.data.api.AppCommonApi
import mvg.dragonmoney.app.data.api.AuthApi
import mvg.dragonmoney.app.data.api.LoansApi
import mvg.dragonmoney.app.data.api.LocalizationAndSettingsApi
import mvg.dragonmoney.app.data.api.NotificationsApi
import mvg.dragonmoney.app.data.api.UserApi
import mvg.dragonmoney.app.data.dao.appDb.AppCommonDao
import mvg.dragonmoney.app.data.dao.phrasesDb.PhrasesDao
import mvg.dragonmoney.app.data.dao.settingsDb.SettingsDao
import mvg.dragonmoney.app.data.repository.appCommonRepository.AppCommonRepositoryImpl
import mvg.dragonmoney.app.data.repository.appCommonRepository.IAppCommonRepository
import mvg.dragonmoney.app.data.repository.authRepository.AuthRepositoryImpl
import mvg.dragonmoney.app.data.repository.authRepository.IAuthRepository
import mvg.dragonmoney.app.data.repository.loansRepository.ILoansRepository
import mvg.dragonmoney.app.data.repository.loansRepository.LoansRepositoryImpl
import mvg.dragonmoney.app.data.repository.localizationRepository.ILocalizationAndSettingsRepository
import mvg.dragonmoney.app.data.repository.localizationRepository.LocalizationAndSettingsRepositoryImpl
import mvg.dragonmoney.app.data.repository.notificationRepository.INotificationRepository
import mvg.dragonmoney.app.data.repository.notificationRepository.NotificationRepositoryImpl
import mvg.dragonmoney.app.data.repository.userRepository.IUserRepository
import mvg.dragonmoney.app.data.repository.userRepository.UserRepositoryImpl
import mvg.dragonmoney.app.presentation.ui.notification.mapper.NotificationDTOListMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadAllRequestModelToDTOMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadStateRequestModelToDTOMapper
import mvg.dragonmoney.app.shared.DataStoreUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Used both as the Content-Type header on each request and as the media type given to the JSON
 * converter, so sent headers and encoded bodies agree.
 */
private const val CONTENT_TYPE = "application/json"

/**
 * Placing this annotation on dataModule passes the experimental-API opt-in requirement on to code
 * that uses it, which covers the serialization converter factory below.
 */
@ExperimentalSerializationApi
val dataModule = module {

    // coerceInputValues makes a null or unknown enum value for a non-nullable property with a
    // default fall back to that default. ignoreUnknownKeys skips JSON fields the model classes
    // lack, so extra server fields do not fail parsing.
    single<Json>{
        Json {
            coerceInputValues = true
            ignoreUnknownKeys = true
        }
    }

    // Each database gets its own file name and is built from the App's application context on
    // first injection.
    single<AppPhrasesDataBase> {
        Room.databaseBuilder(
            App.applicationContext(),
            AppPhrasesDataBase::class.java,
            "phrases_db"
        ).build()
    }

    single<AppSettingsDataBase> {
        Room.databaseBuilder(
            App.applicationContext(),
            AppSettingsDataBase::class.java,
            "settings_db"
        ).build()
    }

    single<UserDataBase> {
        Room.databaseBuilder(
            App.applicationContext(),
            UserDataBase::class.java,
            "user_db"
        ).build()
    }

    // Unlike the databases, this one is created with Koin's androidContext.
    single { App.getDataStore(androidContext()) }

    // Runs for every request through the shared client. It reads the auth token and the selected
    // language from DataStoreUtils, blocking the calling network thread until each read returns.
    // It then rebuilds the request with JSON Content-Type and Authorization headers.
    single<Interceptor> {
        Interceptor { chain ->
            val token = runBlocking {
                DataStoreUtils.getAuthToken()
            }
            val selectedLang = runBlocking {
                DataStoreUtils.getSelectedLanguage()
            }
            val oldRequest = chain.request()
            val builder = oldRequest.newBuilder()
                .addHeader("Content-Type", CONTENT_TYPE)
                .addHeader("Authorization", token)
            // Accept-Language is added only when a language has been selected. With none selected,
            // this interceptor sends no such header.
            if (selectedLang != null) builder.addHeader("Accept-Language", selectedLang.tag)
            chain.proceed(builder.build())
        }
    }

    // Each 180-second timeout applies separately to connecting, reading and writing. The header
    // interceptor is added before the logger, so logging sees the request after the headers are
    // attached. BASIC level logs only request and response lines, not headers or bodies.
    single<OkHttpClient> {
        OkHttpClient.Builder()
            .connectTimeout(180L, TimeUnit.SECONDS)
            .readTimeout(180L, TimeUnit.SECONDS)
            .writeTimeout(180L, TimeUnit.SECONDS)
            .addInterceptor(interceptor = get<Interceptor>())
            .apply {
                addInterceptor(
                    interceptor = HttpLoggingInterceptor().setLevel(level = HttpLoggingInterceptor.Level.BASIC)
                )
            }
            .build()
    }

    // The base URL comes from the api.base.url system property, with a fallback when it is unset.
    // Bodies are converted with the shared Json instance.
    single<Retrofit> {
        Retrofit.Builder()
            .client(get<OkHttpClient>())
            .baseUrl(System.getProperty("api.base.url", "https://api.service.example"))
            .addConverterFactory(
                get<Json>().asConverterFactory(
                    CONTENT_TYPE.toMediaType()
                )
            )
            .build()
    }

    // Each API interface is generated once from the shared Retrofit instance.
    single<AuthApi> { get<Retrofit>().create(AuthApi::class.java) }
    single<AppCommonApi> { get<Retrofit>().create(AppCommonApi::class.java) }
    single<UserApi> { get<Retrofit>().create(UserApi::class.java) }
    single<LocalizationAndSettingsApi> { get<Retrofit>().create(LocalizationAndSettingsApi::class.java) }
    single<LoansApi> { get<Retrofit>().create(LoansApi::class.java) }
    single<NotificationsApi> { get<Retrofit>().create(NotificationsApi::class.java) }

    single<PhrasesDao> { get<AppPhrasesDataBase>().localizationDao() }
    // SettingsDao and AppCommonDao both come from the settings database, not the user database.
    single<SettingsDao> { get<AppSettingsDataBase>().settingsDao() }
    single<AppCommonDao> { get<AppSettingsDataBase>().appCommonDao() }

    // This is a factory, so each injection builds a new provider, but the two DAOs it wraps are
    // the shared singletons.
    factory<PhrasesAndSettingsProvider> { PhrasesAndSettingsProvider(get<PhrasesDao>(), get<SettingsDao>()) }

    /**Repository*/
    single<IAuthRepository> { AuthRepositoryImpl(get<AuthApi>(), get<IUserRepository>()) }
    single<IUserRepository> { UserRepositoryImpl(get<UserApi>()) }
    single<ILocalizationAndSettingsRepository> {
        LocalizationAndSettingsRepositoryImpl(
            get<LocalizationAndSettingsApi>(),
            get<AppCommonDao>(),
            get<PhrasesDao>(),
            get<SettingsDao>()
        )
    }
    single<IAppCommonRepository> { AppCommonRepositoryImpl(get<AppCommonApi>(), get<AppCommonDao>()) }
    single<ILoansRepository> { LoansRepositoryImpl(get<LoansApi>()) }
    // The three mappers are resolved from the Koin container. Without bindings for them, Koin
    // fails when this repository is first created.
    single<INotificationRepository> {
        NotificationRepositoryImpl(
            get<NotificationsApi>(),
            get<NotificationDTOListMapper>(),
            get<ReadStateRequestModelToDTOMapper>(),
            get<ReadAllRequestModelToDTOMapper>()
        )
    }
}

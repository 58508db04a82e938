/*
 * Registers with Koin how each screen's view model is built, so the Android views can obtain them
 * by type instead of constructing them. Every entry is a factory block that Koin runs only when a
 * view model of that class is first requested for a given owner. Arguments passed as get() are
 * looked up in the same Koin container, so the modules that provide them must be loaded together
 * with this one.
 */
package mvg.dragonmoney.app.di

import kotlinx.serialization.ExperimentalSerializationApi

import mvg.dragonmoney.app.presentation.viewModels.AuthActivityViewModel
import mvg.dragonmoney.app.presentation.viewModels.AuthViewModel
import mvg.dragonmoney.app.presentation.viewModels.ChangePasswordViewModel
import mvg.dragonmoney.app.presentation.viewModels.CitiesViewModel
import mvg.dragonmoney.app.presentation.viewModels.ContactsViewModel
import mvg.dragonmoney.app.presentation.viewModels.ContactsWarningViewModel
import mvg.dragonmoney.app.presentation.viewModels.CoreViewModel
import mvg.dragonmoney.app.presentation.viewModels.CreateLoanViewModel
import mvg.dragonmoney.app.presentation.viewModels.LanguageViewModel
import mvg.dragonmoney.app.presentation.viewModels.LoanDialogViewModel
import mvg.dragonmoney.app.presentation.viewModels.LogOutDialogViewModel
import mvg.dragonmoney.app.presentation.viewModels.MainViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyCardsViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyEmailViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyLoansViewModel
import mvg.dragonmoney.app.presentation.viewModels.MyPhotoViewModel
import mvg.dragonmoney.app.presentation.viewModels.NetworkStatusViewModel
import mvg.dragonmoney.app.presentation.viewModels.NotificationCenterViewModel
import mvg.dragonmoney.app.presentation.viewModels.NotificationDetailsViewModel
import mvg.dragonmoney.app.presentation.viewModels.PhoneViewModel
import mvg.dragonmoney.app.presentation.viewModels.SettingsViewModel
import mvg.dragonmoney.app.presentation.viewModels.SplashViewModel
import mvg.dragonmoney.app.presentation.viewModels.UpdateAppDialogViewModel
import mvg.dragonmoney.app.presentation.viewModels.UpdateAppViewModel
import mvg.dragonmoney.app.presentation.viewModels.UserProfileViewModel
import mvg.dragonmoney.app.presentation.viewModels.WebViewViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * This opt-in marker spreads to callers: any code that references presentationModule, such as the
 * list passed to Koin at startup, must also opt in or carry the annotation.
 */
@ExperimentalSerializationApi
val presentationModule = module {
    // Once built, the instance is kept in the owner's ViewModelStore, so a configuration change
    // reuses it rather than running this block again.
    viewModel { SplashViewModel() }
    viewModel { LanguageViewModel(get()) }
    viewModel { CoreViewModel(get(),get()) }
    // Koin resolves each get() by the constructor parameter's type; a missing definition throws
    // only when this view model is requested, not when the module loads.
    viewModel { MainViewModel(get(),get(),get(),get()) }
    viewModel { UserProfileViewModel() }
    viewModel { ContactsViewModel() }
    viewModel { SettingsViewModel(get()) }
    viewModel { MyEmailViewModel(get()) }
    viewModel { MyPhotoViewModel() }
    viewModel { ChangePasswordViewModel(get()) }
    viewModel { MyLoansViewModel(get()) }
    viewModel { CreateLoanViewModel(get()) }
    viewModel { LogOutDialogViewModel() }
    viewModel { LoanDialogViewModel() }
    viewModel { AuthViewModel(get(), get()) }
    viewModel { PhoneViewModel(get()) }
    viewModel { ContactsWarningViewModel() }
    viewModel { CitiesViewModel(get()) }

    viewModel { NetworkStatusViewModel() }
    viewModel { NotificationCenterViewModel(get()) }
    viewModel { NotificationDetailsViewModel(get()) }

    viewModel { AuthActivityViewModel() }
    viewModel { WebViewViewModel() }
    viewModel { MyCardsViewModel() }
    // Order of entries has no effect; registering the same class twice in one container would
    // clash.
    viewModel { UpdateAppViewModel(get()) }
    viewModel { UpdateAppDialogViewModel() }
}

/*
 * Registers the notification mappers as Koin singletons, so each one is created on its first
 * request and then shared by everyone who injects it.
 */
package mvg.dragonmoney.app.di

import mvg.dragonmoney.app.presentation.ui.notification.mapper.NotificationDTOListMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.NotificationDTOToModelMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadAllRequestModelToDTOMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadNotificationMapper
import mvg.dragonmoney.app.presentation.ui.notification.mapper.ReadStateRequestModelToDTOMapper
import org.koin.dsl.module

val mapperModule = module {
    single { NotificationDTOToModelMapper() }
    // get() resolves the constructor argument by type from the started graph, so its type must be
    // declared in one of the modules that DI.init loads.
    single { NotificationDTOListMapper(get()) }
    single { ReadNotificationMapper() }
    single { ReadStateRequestModelToDTOMapper() }
    single { ReadAllRequestModelToDTOMapper() }
}

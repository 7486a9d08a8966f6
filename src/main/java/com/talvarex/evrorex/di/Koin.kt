/*
 * Sets up dependency injection when constructed. Any running Koin context is stopped first, then
 * one module registers the shared singletons and three view models, each resolving its constructor
 * arguments from the same graph.
 */
package com.talvarex.evrorex.di

import android.content.Context
import app.evrorex.client.MagazineApiClient
import com.talvarex.evrorex.compose.presentation.ezReadContent.EzReadContentViewModel
import com.talvarex.evrorex.compose.presentation.personas.PersonasViewModel
import com.talvarex.evrorex.data.remote.RepositoryImp
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import feature.FeatureViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import services.ApplicationContextProvider
import services.ContextService

class Koin(context: Context) {
    init {
        // startKoin fails if a global Koin context already exists, so stopping first lets this
        // class be constructed again.
        stopKoin()
        startKoin {
            androidLogger()
            androidContext(context)
            modules(module {
                single { MagazineDatabase(get()) }
                single { MagazineApiClient(get()) }
                single { RepositoryImp(get()) }
                // Keeps the application context rather than the given one, so this long-lived
                // singleton holds no shorter-lived context.
                single { ApplicationContextProvider(get<Context>().applicationContext) }
                single { UserPrefs(get()) }
                single { ContextService(get()) }
                // viewModel entries give each ViewModel owner its own instance, unlike single,
                // which shares one.
                viewModel { PersonasViewModel() }
                viewModel { EzReadContentViewModel() }
                viewModel { FeatureViewModel() }
            })
        }
    }
}

package app.di.modules

import app.data.reminders.ReminderEvent
import app.data.reminders.ReminderRepository
import app.data.reminders.ScheduleRecord
import com.dalnelix.shhdfc.MORESHHB
import com.dalnelix.shhdfc.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin resolves each get() only when a view model is first requested, so a missing definition
 * fails at runtime, not startup.
 */
val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }

    viewModel { MORESHHB(get()) }
}

val repositoryModule = module {
    // Single ReminderRepository instance shared across the app
    single { ReminderRepository() }

    // Both take the repository singleton
    single { ReminderEvent(get()) }

    single { ScheduleRecord(get()) }
}

// All modules of the app
val appModules = listOf(viewModelModule, repositoryModule)

package services

import android.content.Context

/** The application context, as the view models receive it from Koin. */
class ContextService(val context: Context)

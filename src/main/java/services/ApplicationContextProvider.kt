package services

import android.content.Context

/** Hands the application context to the code that Koin injects it into. */
class ApplicationContextProvider(val context: Context)

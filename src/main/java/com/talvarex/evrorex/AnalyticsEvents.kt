package com.talvarex.evrorex

/** Page names that the calendar screen logs when it opens or returns. */
object AnalyticsEvents {
    const val CALENDAR_CLICKED = "calendar"
    const val CALENDAR_BACK_TO_HOME = "calendar_back_to_home"
    const val CALENDAR_BACK_TO_SETTINGS = "calendar_back_to_settings"
}

package com.talvarex.evrorex

/** Page name that the issue calendar reports with its search events. */
object AppConfig {
    const val platform = "issue_calendar"
}

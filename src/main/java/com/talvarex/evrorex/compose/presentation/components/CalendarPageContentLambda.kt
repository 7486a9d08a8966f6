/*
 * Draws one month of a date-range calendar and turns each day tap into updates of caller-owned
 * start/end states, then sends two analytics events. Because the range lives in MutableState
 * objects passed in, each write recomposes the month view and any other reader of those states.
 * The isToSelected flag decides which branch of handleDateClick handles the next tap, and every
 * tap rewrites it. The top-level helpers only read or assign those states.
 */
package com.talvarex.evrorex.compose.presentation.components

import android.content.Context
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.database.MagazineDatabase
import com.talvarex.evrorex.AppConstants
import java.time.LocalDate

internal class CalendarPageContentLambda(
    private val pageOffset: Int,
    private val isDarkTheme: Boolean,
    private val magazineName: String?,
    private val context: Context,
    private val database: MagazineDatabase?,
    private val startDate: MutableState<LocalDate?>,
    private val endDate: MutableState<LocalDate?>,
    private val isToSelected: MutableState<String?>,
    private val lastStartDate: MutableState<LocalDate?>,
    private val lastDate: MutableState<LocalDate?>
) {

    @Composable
    fun renderCalendarPage(pager: PagerScope, page: Int) {
        // The page index is shifted by pageOffset before conversion, so page 0 shows month index
        // pageOffset.
        val month = indexToMonth(pageOffset + page)
        CalendarMonthView(
            yearMonth = month,
            startDate = getStartDate(startDate),
            endDate = getEndDateValue(endDate),
            isDarkTheme = isDarkTheme,
            onDayClick = { date ->
                handleDateClick(isToSelected, magazineName, context, database, endDate, startDate, lastStartDate, lastDate, date)
            }
        )
    }

    // Updates the selected range for the tapped date and logs the selection.
    private fun handleDateClick(
        isToSelected: MutableState<String?>,
        magazineName: String?,
        context: Context,
        database: MagazineDatabase?,
        endDate: MutableState<LocalDate?>,
        startDate: MutableState<LocalDate?>,
        lastStartDate: MutableState<LocalDate?>,
        lastDate: MutableState<LocalDate?>,
        date: LocalDate
    ) {
        // Example: start = end = 5 Mar, flag "To", tap 10 Mar. The collapse below is skipped, the
        // when sets start to 10 Mar, the swap gives 5–10 Mar, and the flag stays "To".
        if (isToSelected.value == "To") {
            // If the ends differ and the tapped day is not the end, both ends collapse onto the
            // tapped day, so the when below starts from a single day.
            if (getEndDateValue(endDate) != getStartDate(startDate) && getEndDateValue(endDate) != date) {
                setDate(endDate, date)
                setSelectedDate(startDate, getEndDateValue(endDate))
            }
            setStartDate(lastStartDate, date)
            setDateAlt(lastDate, if (getStartDate(startDate) == null) null else date)

            // First match wins. With no end, a single day is set. Otherwise the start moves for a
            // one-day range, or for a tap not after the end when no start is set, and the end
            // moves for a tap after the start.
            when {
                getEndDateValue(endDate) == null -> {
                    setDate(endDate, date)
                    setSelectedDate(startDate, date)
                }
                getEndDateValue(endDate) == null -> setDate(endDate, date)
                getStartDate(startDate) == null && !date.isAfter(getEndDateValue(endDate)) -> setSelectedDate(startDate, date)
                getStartDate(startDate) == getEndDateValue(endDate) && getEndDateValue(endDate) != date -> setSelectedDate(startDate, date)
                date.isAfter(getStartDate(startDate)) -> setDate(endDate, date)
            }

            // Swapping keeps start not after end, since the when may move the start past the end.
            if (getStartDate(startDate) != null && getEndDateValue(endDate) != null && getStartDate(startDate)?.isAfter(getEndDateValue(endDate)) == true) {
                val tempDate = getStartDate(startDate)
                setSelectedDate(startDate, getEndDateValue(endDate))
                setDate(endDate, tempDate)
            }

            // The flag stays "To" only while start is set and differs from end; otherwise the next
            // tap takes the "From" branch.
            isToSelected.value = if (getStartDate(startDate) != null && getEndDateValue(endDate) != getStartDate(startDate)) "To" else "From"
        } else {
            setDateAlt(lastDate, date)
            setStartDate(lastStartDate, if (getStartDate(startDate) == null) null else date)

            if (getStartDate(startDate) != getEndDateValue(endDate) && getStartDate(startDate) != date) {
                setSelectedDate(startDate, date)
                setDate(endDate, getStartDate(startDate))
            }

            when {
                getStartDate(startDate) == null -> {
                    setSelectedDate(startDate, date)
                    setDate(endDate, date)
                }
                getStartDate(startDate) == null -> setSelectedDate(startDate, date)
                getEndDateValue(endDate) == null && !date.isBefore(getStartDate(startDate)) -> setDate(endDate, date)
                getStartDate(startDate) == getEndDateValue(endDate) && getStartDate(startDate) != date -> setDate(endDate, date)
                date.isBefore(getEndDateValue(endDate)) -> setSelectedDate(startDate, date)
            }

            if (getStartDate(startDate) != null && getEndDateValue(endDate) != null && getEndDateValue(endDate)?.isBefore(getStartDate(startDate)) == true) {
                val tempDate = getStartDate(startDate)
                setSelectedDate(startDate, getEndDateValue(endDate))
                setDate(endDate, tempDate)
            }

            // The flag stays "From" only while end is set and differs from start.
            isToSelected.value = if (getEndDateValue(endDate) != null && getStartDate(startDate) != getEndDateValue(endDate)) "From" else "To"
        }

        // Both events fire after every tap, whichever branch ran; a null magazine name becomes
        // blank.
        val payloadEvent = HashMap<String, Any>()
        payloadEvent["Engagement"] = "MP - ${magazineName ?: ""} : Date Selected"
        payloadEvent["Page"] = "Magazine Page"
        payloadEvent["Landing Page"] = "Issue Calendar Selection Page"
        com.talvarex.evrorex.utils.pushCleverTapEvent(context, payloadEvent)

        val map = HashMap<String, String>()
        // The values are read after the swap, so from_date is never later than to_date; an unset
        // date is sent as an empty string.
        map["to_date"] = getEndDateValue(endDate)?.formatDate("dd-MMM-yyyy") ?: ""
        map["from_date"] = getStartDate(startDate)?.formatDate("dd-MMM-yyyy") ?: ""
        map["magazine_name"] = magazineName ?: ""
        map["page"] = "Issue Calendar Selection Page"
        com.talvarex.evrorex.utils.sendDHEvent(context, "Date Selected", database?.userDetails, com.talvarex.evrorex.utils.currentSection, AppConstants.EVENT_SOURCE, map, true)
    }
}

// Reads and writes of the picker's remembered dates and flags.
internal fun getStartDate(state: MutableState<LocalDate?>): LocalDate? = state.value
internal fun getEndDateValue(state: MutableState<LocalDate?>): LocalDate? = state.value
/**
 * The setters are interchangeable: each only assigns the value to whatever state is passed.
 */
internal fun setSelectedDate(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun setDate(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun setStartDate(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun setDateAlt(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun setShowCalendarDialog(state: MutableState<Boolean?>, value: Boolean) { state.value = value }

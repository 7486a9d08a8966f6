/*
 * Shows a modal bottom sheet where the user picks a from date and a to date on a swipeable month
 * calendar, then runs an issue search for that range and reports the result to the caller.
 * CustomHorizontalDateRangePicker owns all selection state. It passes the current start and end
 * into a CalendarMonthView for each pager page; that view lays out whole weeks through
 * buildDaysToDisplay and draws each day with DayCell, and day taps flow back up through
 * onDayClick. View Issues calls IssueSearchViewModel.searchIssues and hides the sheet. A
 * LaunchedEffect on the view model's state then either hands the found issues to onRangeSelected
 * or opens FilterErrorDialog. Months map to pager pages through monthIndex and indexToMonth, which
 * must stay inverse to each other.
 */
package com.talvarex.evrorex.compose.presentation.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talvarex.evrorex.AppConfig
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.BodyText
import com.talvarex.evrorex.compose.components.HeadingText
import com.talvarex.evrorex.compose.components.LabelText
import com.talvarex.evrorex.compose.components.LoadingDialog
import com.talvarex.evrorex.compose.components.PrimaryButton
import com.talvarex.evrorex.compose.components.SecondaryButton
import com.talvarex.evrorex.compose.presentation.calender.IssueSearchState
import com.talvarex.evrorex.compose.presentation.calender.IssueSearchViewModel
import com.talvarex.evrorex.compose.presentation.calender.FilterErrorDialog
import com.talvarex.evrorex.models.IssueSearchResponse
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.currentSection
import com.talvarex.evrorex.utils.trackUserEvent
import com.talvarex.evrorex.utils.UserPrefs
import app.database.MagazineDatabase
import kotlinx.coroutines.launch
import theme.ButtonColor
import theme.DisabledDayColor
import theme.DividerColor
import theme.Orange
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * onRangeSelected receives the chosen dates and the found issues after a successful non-empty
 * search. It receives null dates when the sheet is closed, cancelled or dismissed, or when the
 * error dialog is left without choosing Adjust Dates. A missing magazineId becomes 0 in the search
 * request. The sheet follows showSheet only when that parameter changes; between changes, the
 * sheet's own buttons and the result handler drive the local visibility flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomHorizontalDateRangePicker(
    bottomSheetState: SheetState,
    magazineId: Int? = null,
    magazineName: String?,
    showSheet: Boolean,
    initialStartDate: LocalDate? = null,
    initialEndDate: LocalDate? = null,
    viewModel: IssueSearchViewModel = viewModel(),
    onRangeSelected: (LocalDate?, LocalDate?, List<IssueSearchResponse.EdtDetail>) -> Unit,
) {
    // startDate and endDate are the live selection. They drive the day highlighting, the From and
    // To texts, the search request and the error dialog's range text.
    var startDate by remember { mutableStateOf(initialStartDate) }
    var endDate by remember { mutableStateOf(initialEndDate) }
    // These two record the last tapped start and end and are read only to decide whether a
    // selector shows empty text. The reset paths below clear startDate and endDate but leave these
    // alone. A new start tap sets selectedFromDate and clears selectedToDate.
    var selectedFromDate by remember { mutableStateOf(initialStartDate) }
    var selectedToDate by remember { mutableStateOf(initialEndDate) }
    // Sheet show and hide calls and pager scrolls are suspend functions, so click handlers launch
    // them in this composition-bound scope.
    val coroutineScope = rememberCoroutineScope()
    var showErrorDialog by remember { mutableStateOf(false) }
    var showProgress by remember { mutableStateOf(false) }
    // Local visibility of the sheet. Setting it false removes the ModalBottomSheet from
    // composition, and the LaunchedEffect keyed on it turns every change into a show or hide call
    // on bottomSheetState.
    var showCalendarDialog by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Each new value emitted by the view model reruns the LaunchedEffect keyed on uiState below.
    val uiState by viewModel.state.collectAsState()
    // Holds the issues from a successful search just long enough to pass them to onRangeSelected.
    // Every reset path clears it, so the null-date callbacks receive it empty.
    val filterList = remember { mutableStateListOf<IssueSearchResponse.EdtDetail>() }
    // The from label means the next tap on a day sets the start, and the to label means it sets the end.
    val fromLabel = stringResource(R.string.from)
    val toLabel = stringResource(R.string.to)
    // Holds one of the two label strings rather than a flag. DateSelector writes its title into
    // it, and those titles come from the same string resources as fromLabel and toLabel, so
    // equality against the labels tells which end of the range the next day tap sets.
    val isToSelected = remember { mutableStateOf(fromLabel) }

    val context = LocalContext.current
    // Read from preferences on every recomposition. It decides icon tints and the text colours
    // passed down to the selectors and day cells.
    val isDarkTheme = UserPrefs.getInstance(context).getBooleanDefaultFalse("dark_theme_enabled")

    // currentMonth is the month shown on the last pager page, and the forward arrows compare
    // against it when choosing their alpha.
    val today = LocalDate.now()
    val currentMonth = YearMonth.of(today.year, today.monthValue)
    // The pager covers the 240 months before the current one plus the current month
    val startIndex = monthIndex(currentMonth) - 240
    val pageCount = 241
    // Starting on the last page opens the calendar on the current month. No page exists after it,
    // so future months cannot be swiped to.
    val pagerState = rememberPagerState(initialPage = 240, pageCount = { pageCount })

    // Copies the caller's flag into the local one only when showSheet changes. If the caller keeps
    // passing true after the sheet closed itself, this does not rerun and the sheet stays closed.
    LaunchedEffect(showSheet) {
        showCalendarDialog = showSheet
    }

    // Recomputed only when the pager's current page changes. It feeds the month header text and
    // the alpha of both forward arrows.
    val visibleMonth by remember { derivedStateOf { indexToMonth(startIndex + pagerState.currentPage) } }
    val scrollState = rememberScrollState()
    // Used here only to read userDetails for the analytics events.
    val dbHelper = MagazineDatabase(context)

    // Loading shows the progress dialog. Success is split three ways: a missing response or list
    // counts as a failure, an empty list as no result, and anything else as found issues. Error
    // and the two failing Success cases open FilterErrorDialog. The selection is kept in those
    // cases so the dialog can still print the range.
    LaunchedEffect(uiState) {
        when (uiState) {
            is IssueSearchState.Loading -> {
                showProgress = true
            }

            is IssueSearchState.Success -> {
                showProgress = false
                // A null response or a null edt_details list is logged as a failed search,
                // including the response's error text, and the dialog shows that same error text.
                val response = (uiState as IssueSearchState.Success).data
                if (response == null || response.edt_details == null) {
                    val engagement = HashMap<String, Any>()
                    engagement["Engagement"] = "${magazineName ?: ""} : Issue_Search_Failed"
                    engagement["Page"] = "Issue Calendar Selection Page"
                    AppUtils.trackEngagement(context, engagement)
                    val params = HashMap<String, String>()
                    params["engagement"] = "Issue_Search_Failed"
                    params["magazine_name"] = magazineName ?: ""
                    params["page"] = "Issue Calendar Selection Page"
                    params["landing_page"] = "List All Issues: Date filter"
                    params["error"] = (uiState as IssueSearchState.Success).data?.error ?: ""
                    trackUserEvent(
                        context,
                        "Issue_Search_Failed",
                        dbHelper?.userDetails,
                        currentSection,
                        AppConfig.platform,
                        params,
                        true
                    )
                    showProgress = false
                    showErrorDialog = true
                    errorMessage = (uiState as IssueSearchState.Success).data?.error ?: ""
                } else if (response.edt_details.isEmpty()) {
                    // An empty list means the range had no issues. The response's error text may
                    // be null here, and then the dialog falls back to its default no-issues title.
                    val engagement = HashMap<String, Any>()
                    engagement["Engagement"] = "${magazineName ?: ""} : Issue_Search_NoResult"
                    engagement["Page"] = "Issue Calendar Selection Page"
                    AppUtils.trackEngagement(context, engagement)
                    val params = HashMap<String, String>()
                    params["engagement"] = "Issue_Search_NoResult"
                    params["magazine_name"] = magazineName ?: ""
                    params["page"] = "Issue Calendar Selection Page"
                    params["landing_page"] = "Adjust Dates Page"
                    trackUserEvent(
                        context,
                        "Issue_Search_NoResult",
                        dbHelper?.userDetails,
                        currentSection,
                        AppConfig.platform,
                        params,
                        true
                    )
                    showErrorDialog = true
                    errorMessage = (uiState as IssueSearchState.Success).data?.error
                } else {
                    val engagement = HashMap<String, Any>()
                    engagement["Engagement"] = "${magazineName ?: ""} : Issue_Search_Success"
                    engagement["Page"] = "Issue Calendar Selection Page"
                    AppUtils.trackEngagement(context, engagement)
                    val params = HashMap<String, String>()
                    params["engagement"] = "Issue_Search_Success"
                    params["magazine_name"] = magazineName ?: ""
                    params["page"] = "Issue Calendar Selection Page"
                    params["landing_page"] = "List All Issues: Date filter"
                    trackUserEvent(
                        context,
                        "Issue_Search_Success",
                        dbHelper?.userDetails,
                        currentSection,
                        AppConfig.platform,
                        params,
                        true
                    )
                    // The callback runs before the reset so it receives the chosen dates and the
                    // filled list. The reset afterwards means the next time the sheet opens, it
                    // starts empty on the current month with From active.
                    filterList.clear()
                    filterList.addAll(response.edt_details)
                    onRangeSelected(startDate, endDate, filterList)
                    startDate = null
                    endDate = null
                    filterList.clear()
                    // pageCount - 1 is page 240, the current month.
                    pagerState.scrollToPage(pageCount - 1)
                    isToSelected.value = fromLabel
                }
            }

            is IssueSearchState.Error -> {
                // The view model's error message is both logged and shown as the dialog title.
                val engagement = HashMap<String, Any>()
                engagement["Engagement"] = "${magazineName ?: ""} : Issue_Search_Failed"
                engagement["Page"] = "Issue Calendar Selection Page"
                AppUtils.trackEngagement(context, engagement)
                val params = HashMap<String, String>()
                params["engagement"] = "Issue_Search_Failed"
                params["magazine_name"] = magazineName ?: ""
                params["page"] = "Issue Calendar Selection Page"
                params["landing_page"] = "List All Issues: Date filter"
                params["error"] = (uiState as IssueSearchState.Error).message
                trackUserEvent(
                    context,
                    "Issue_Search_Failed",
                    dbHelper?.userDetails,
                    currentSection,
                    AppConfig.platform,
                    params,
                    true
                )
                showProgress = false
                showErrorDialog = true
                errorMessage = (uiState as IssueSearchState.Error).message
            }

            // No search has produced a state yet, so only the progress dialog is hidden.
            null -> {
                showProgress = false
            }
        }
    }

    // Keyed on the local flag, so every open or close animates through the shared SheetState.
    LaunchedEffect(showCalendarDialog) {
        if (showCalendarDialog) {
            bottomSheetState.show()
        } else {
            bottomSheetState.hide()
        }
    }

    Box {
        if (showCalendarDialog) {
            // Back press cannot dismiss the sheet because of shouldDismissOnBackPress = false. A
            // dismissal reports null dates but leaves startDate and endDate set, so reopening the
            // sheet shows the earlier selection.
            ModalBottomSheet(
                onDismissRequest = {
                    showCalendarDialog = false
                    onRangeSelected(null, null, filterList)
                },
                sheetState = bottomSheetState,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                containerColor = Color(ContextCompat.getColor(context, R.color.background_black_white)),
                dragHandle = null,
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                properties = ModalBottomSheetProperties(shouldDismissOnBackPress = false)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .background(Color(ContextCompat.getColor(context, R.color.background_black_white)))
                ) {
                    // The column scrolls vertically when the header, selectors, a six-week month
                    // and the buttons are taller than the sheet.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(scrollState)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            HeadingText(
                                text = stringResource(R.string.filter_issues),
                                fontSize = 20.sp,
                                color = MaterialTheme.colorScheme.onBackground
                            )
                            Icon(
                                painter = painterResource(R.drawable.ic_sheet_close),
                                contentDescription = "",
                                modifier = Modifier.clickable {
                                    // hide() suspends until the sheet has animated away. Only then
                                    // is the selection cleared, the pager returned to the current
                                    // month, the caller told there is no range, and the sheet
                                    // removed from composition.
                                    coroutineScope.launch {
                                        bottomSheetState.hide()
                                        filterList.clear()
                                        isToSelected.value = fromLabel
                                        startDate = null
                                        endDate = null
                                        pagerState.scrollToPage(pageCount - 1)
                                        onRangeSelected(null, null, filterList)
                                        showCalendarDialog = false
                                    }
                                },
                                tint = if (isDarkTheme) Color.White else Color.Unspecified
                            )
                        }

                        Spacer(modifier = Modifier.height(4.dp))
                        Divider(
                            modifier = Modifier.fillMaxWidth(),
                            color = DividerColor,
                            thickness = 1.dp
                        )
                        Spacer(modifier = Modifier.height(4.dp))

                        Row(
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(horizontal = 12.dp)
                        ) {
                            // When selectedFromDate is null and start equals end (including both
                            // null), the text is empty and DateSelector shows its choose-date
                            // prompt. Otherwise the start date is written with the "MMMM dd, yyyy"
                            // pattern: full month name, two-digit day, comma, four-digit year.
                            DateSelector(
                                context = context,
                                modifier = Modifier.weight(1f),
                                isSelected = isToSelected.value == fromLabel,
                                isToSelected = isToSelected,
                                titleText = stringResource(R.string.from),
                                selectedDate = if (selectedFromDate == null && startDate == endDate) {
                                    ""
                                } else {
                                    startDate?.formatDate("MMMM dd, yyyy") ?: ""
                                },
                                isDarkTheme = isDarkTheme
                            )
                            // Until a second day is tapped, endDate is null, so this selector
                            // shows the choose-date prompt.
                            DateSelector(
                                context = context,
                                modifier = Modifier.weight(1f),
                                isSelected = isToSelected.value == toLabel,
                                isToSelected = isToSelected,
                                titleText = stringResource(R.string.to),
                                selectedDate = if (selectedToDate == null && startDate == endDate) {
                                    ""
                                } else {
                                    endDate?.formatDate("MMMM dd, yyyy") ?: ""
                                },
                                isDarkTheme = isDarkTheme
                            )
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Twelve pages are twelve months, so this moves to the same month one
                            // year earlier.
                            Icon(
                                painter = painterResource(R.drawable.ic_year_backward),
                                contentDescription = "",
                                modifier = Modifier
                                    .weight(1f)
                                    .align(Alignment.CenterVertically)
                                    .clickable {
                                        coroutineScope.launch {
                                            pagerState.animateScrollToPage(pagerState.currentPage - 12)
                                        }
                                    },
                                tint = if (isDarkTheme) Color.White else Color.Unspecified
                            )
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(0.8f)
                                    .padding(12.dp)
                                    .align(Alignment.CenterVertically),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_arrow_left),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .weight(1f)
                                        .clickable {
                                            coroutineScope.launch {
                                                pagerState.animateScrollToPage(pagerState.currentPage - 1)
                                            }
                                        },
                                    tint = if (isDarkTheme) Color.White else Color.Unspecified
                                )
                                Row(
                                    modifier = Modifier
                                        .weight(8f)
                                        .wrapContentHeight()
                                        .align(Alignment.CenterVertically),
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    // Month.toString gives the upper-case enum name, so MARCH
                                    // becomes "March" followed by the year. This label does not
                                    // follow the locale, unlike the weekday header, which uses the
                                    // default locale.
                                    HeadingText(
                                        text = "${
                                            (visibleMonth.month ?: "").toString().lowercase()
                                                .replaceFirstChar { it.uppercase() }
                                        } ${visibleMonth.year}",
                                        modifier = Modifier
                                            .border(1.dp, DividerColor)
                                            .padding(horizontal = 6.dp, vertical = 4.dp),
                                        fontSize = 18.sp,
                                        color = MaterialTheme.colorScheme.onBackground
                                    )
                                }
                                // Dimmed once the newest month is shown
                                Icon(
                                    painter = painterResource(R.drawable.ic_arrow_right),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .weight(1f)
                                        .alpha(if (visibleMonth < currentMonth) 1.0f else 0.3f)
                                        .clickable {
                                            coroutineScope.launch {
                                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                                            }
                                        },
                                    tint = if (isDarkTheme) Color.White else Color.Unspecified
                                )
                            }
                            // Full alpha only while the shown year is before the current year, so
                            // this arrow is dimmed on every month of the current year.
                            Icon(
                                painter = painterResource(R.drawable.ic_year_forward),
                                contentDescription = "",
                                modifier = Modifier
                                    .weight(1f)
                                    .align(Alignment.CenterVertically)
                                    .alpha(if (visibleMonth.year < currentMonth.year) 1.0f else 0.3f)
                                    .clickable {
                                        coroutineScope.launch {
                                            pagerState.animateScrollToPage(pagerState.currentPage + 12)
                                        }
                                    },
                                tint = if (isDarkTheme) Color.White else Color.Unspecified
                            )
                        }

                        // Each page maps to a month through the same startIndex offset as
                        // visibleMonth. The absolute month index serves as the page key, so each
                        // page keeps its identity.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clipToBounds()
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            key = { startIndex + it }
                        ) { page ->
                            CalendarMonthView(
                                yearMonth = indexToMonth(startIndex + page),
                                startDate = startDate,
                                endDate = endDate,
                                isDarkTheme = isDarkTheme
                            ) { date ->
                                if (isToSelected.value == fromLabel || startDate == null || date.isBefore(startDate)) {
                                    // A tap starts a new range when From is active, when there is
                                    // no start, or when the day is before the start. For example,
                                    // with the start on the 10th and To active, tapping the 5th
                                    // makes the 5th the new start and clears the end, while
                                    // tapping the 15th sets the end and switches back to From.
                                    // Tapping the start day itself with To active sets the end
                                    // equal to the start, giving a one-day range.
                                    startDate = date
                                    selectedFromDate = date
                                    endDate = null
                                    selectedToDate = null
                                    isToSelected.value = toLabel
                                } else {
                                    endDate = date
                                    selectedToDate = date
                                    isToSelected.value = fromLabel
                                }
                            }
                        }

                        // Cancel and View Issues appear only after both ends are chosen.
                        if (startDate != null && endDate != null) {
                            Divider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                color = DividerColor,
                                thickness = 1.dp
                            )
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Cancel resets the selection and reports null dates like the
                                // close icon does. It skips the awaited hide, though: clearing the
                                // flag removes the sheet, and the LaunchedEffect on that flag
                                // calls hide().
                                SecondaryButton(
                                    context = context,
                                    text = stringResource(R.string.cancel),
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(4.dp),
                                    onClick = {
                                        coroutineScope.launch {
                                            filterList.clear()
                                            isToSelected.value = fromLabel
                                            startDate = null
                                            endDate = null
                                            pagerState.scrollToPage(pageCount - 1)
                                            onRangeSelected(null, null, filterList)
                                            showCalendarDialog = false
                                        }
                                    }
                                )
                                // The handler logs two analytics events, then starts the search
                                // with the dates in "yyyy-MM-dd" form and hides the sheet. The
                                // selection is not cleared here, because the uiState handler and
                                // the error dialog still read startDate and endDate when the
                                // result arrives.
                                PrimaryButton(
                                    text = stringResource(R.string.view_issues),
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(4.dp),
                                    backgroundColor = ButtonColor,
                                    textColor = Color.White,
                                    onClick = {
                                        val engagement = HashMap<String, Any>()
                                        engagement["Engagement"] = "MP - ${magazineName ?: ""} : View_Issues"
                                        engagement["Page"] = "Issue Calendar Selection Page"
                                        engagement["Landing Page"] = "List All Issues: Date filter"
                                        AppUtils.trackEngagement(context, engagement)
                                        val params = HashMap<String, String>()
                                        params["page"] = "Issue Calendar Selection Page"
                                        params["from_date"] = startDate?.formatDate("dd-MMM-yyyy") ?: ""
                                        params["to_date"] = endDate?.formatDate("dd-MMM-yyyy") ?: ""
                                        params["magazineName"] = magazineName ?: ""
                                        params["landing_page"] = "List All Issues: Date filter"
                                        val userDetails = dbHelper?.userDetails
                                        val eventSource = currentSection
                                        val platform = AppConfig.platform
                                        trackUserEvent(
                                            context,
                                            "View_Issues",
                                            userDetails,
                                            eventSource,
                                            platform,
                                            params,
                                            true
                                        )
                                        val triggered = HashMap<String, Any>()
                                        triggered["Engagement"] =
                                            "MP - ${magazineName ?: ""} : Issue_Search_Triggered"
                                        triggered["Page"] = "Magazine Page"
                                        AppUtils.trackEngagement(context, triggered)
                                        val triggeredParams = HashMap<String, String>()
                                        triggeredParams["engagement"] = "Issue_Search_Triggered"
                                        triggeredParams["magazine_name"] = magazineName ?: ""
                                        triggeredParams["page"] = "Magazine Page"
                                        triggeredParams["landing_page"] = "Issue Calendar Selection Page"
                                        trackUserEvent(
                                            context,
                                            "Issue_Search_Triggered",
                                            dbHelper?.userDetails,
                                            currentSection,
                                            platform,
                                            triggeredParams,
                                            true
                                        )
                                        viewModel.searchIssues(
                                            magazineId ?: 0,
                                            startDate?.formatDate("yyyy-MM-dd") ?: "",
                                            endDate?.formatDate("yyyy-MM-dd") ?: ""
                                        )
                                        coroutineScope.launch {
                                            // The Box stays composed after the sheet closes, so
                                            // the LaunchedEffect on uiState keeps listening for
                                            // the search result.
                                            bottomSheetState.hide()
                                            showCalendarDialog = false
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        // The error dialog sits outside the sheet, so it can appear after View Issues has closed
        // it.
        if (showErrorDialog) {
            // FilterErrorDialog is the bottom dialog; it reports false for Cancel and an outside
            // dismissal, true for "Adjust Dates".
            run {
                // errorMessage is null when a no-result response carries no error text, and this
                // default title covers that case.
                val title = errorMessage ?: "No Issues found for this Range"
                // Built from the selection that was searched, since only the success and dialog
                // paths clear it.
                val dateRange =
                    "${startDate?.formatDate("MMMM dd, yyyy")} to ${endDate?.formatDate("MMMM dd, yyyy")}"
                FilterErrorDialog(
                    R.drawable.indexed_filter_icon,
                    title,
                    dateRange,
                    "Adjust Dates"
                ) { reopenCalendar ->
                    showErrorDialog = false
                    // Whichever button closes the dialog, the selection is cleared and the pager
                    // is sent back to the current month. The scroll is launched because this
                    // callback cannot suspend.
                    startDate = null
                    endDate = null
                    filterList.clear()
                    isToSelected.value = fromLabel
                    coroutineScope.launch { pagerState.scrollToPage(pageCount - 1) }
                    // Cancel or an outside dismissal tells the caller there is no range. Adjust
                    // Dates instead reopens the sheet, through the show LaunchedEffect, with an
                    // empty selection.
                    if (!reopenCalendar) {
                        onRangeSelected(null, null, filterList)
                    }
                    showCalendarDialog = reopenCalendar
                }
            }
        }

        // Shown from the Loading state until a Success, Error or null state arrives.
        LoadingDialog(showProgress)
    }
}

/**
 * A tappable box showing a title and a date or the choose-date prompt. It turns orange when
 * isSelected, and tapping it writes titleText into the shared state. The parent's equality checks
 * only recognise titleText when it matches one of the parent's label strings. With the dark theme
 * and the box selected, both texts turn black; otherwise they use the theme's onBackground colour.
 */
@Composable
fun DateSelector(
    context: Context,
    modifier: Modifier,
    isSelected: Boolean,
    isToSelected: MutableState<String>,
    titleText: String,
    selectedDate: String,
    isDarkTheme: Boolean
) {
    // The outer padding leaves a gap around the rounded coloured box, and the inner padding spaces
    // the texts inside it. Because clickable comes after the outer padding, that gap is not part
    // of the tap area.
    Column(
        modifier = modifier.then(
            Modifier
                .padding(horizontal = 4.dp, vertical = 6.dp)
                .background(
                    if (isSelected) Orange else Color(ContextCompat.getColor(context, R.color.background_black_white)),
                    RoundedCornerShape(5.dp)
                )
                .clickable { isToSelected.value = titleText }
                .border(1.dp, Color.Transparent, RoundedCornerShape(5.dp))
                .padding(horizontal = 10.dp, vertical = 2.dp)
        )
    ) {
        LabelText(
            text = titleText,
            fontSize = 16.sp,
            color = if (isSelected && isDarkTheme) Color.Black else MaterialTheme.colorScheme.onBackground
        )
        // A blank date, as the parent passes before a day is chosen, is replaced by the
        // choose-date string.
        BodyText(
            text = if (selectedDate.isBlank()) stringResource(R.string.choose_date) else selectedDate,
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 16.sp,
            color = if (isSelected && isDarkTheme) Color.Black else MaterialTheme.colorScheme.onBackground
        )
    }
}

/**
 * Weight 1 with a 1:1 aspect ratio makes seven square cells fill each week row. onDayClick fires
 * only for days of the page's own month that are not in the future.
 */
@Composable
private fun RowScope.DayCell(
    date: LocalDate,
    isCurrentMonth: Boolean,
    isStart: Boolean,
    isEnd: Boolean,
    isInRange: Boolean,
    isFuture: Boolean,
    isToday: Boolean,
    isDarkTheme: Boolean,
    onDayClick: (LocalDate) -> Unit
) {
    Box(
        modifier = Modifier
            .weight(1f)
            .aspectRatio(1f)
            .padding(vertical = 2.dp)
    ) {
        // Range highlight behind the day, rounded at the range ends
        if (isInRange && isCurrentMonth) {
            // Start and end on the same day give a circle; a start gets a left half-round, an end
            // a right half-round, and days between get a plain rectangle, so the range reads as
            // one band. A start with no end yet is not in range and gets no background.
            val shape: Shape = when {
                isStart && isEnd -> CircleShape
                isStart -> RoundedCornerShape(topStart = 50.dp, bottomStart = 50.dp)
                isEnd -> RoundedCornerShape(topEnd = 50.dp, bottomEnd = 50.dp)
                else -> RectangleShape
            }
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Orange, shape)
            )
        }

        // Future days and days belonging to the neighbouring months cannot be picked, so every
        // selected date comes from its own month's page.
        val enabled = !isFuture && isCurrentMonth
        val todayBorder = if (isToday) {
            Modifier.border(1.dp, if (isDarkTheme) Color.White else Color.Black, CircleShape)
        } else {
            Modifier
        }
        // Sets the TextButton's content colour. The Text below sets its own colour by the same
        // rules, except that days from other months are light grey there.
        val contentColor = when {
            !isCurrentMonth -> DisabledDayColor.copy(alpha = 0.5f)
            isFuture -> Color.Gray
            isInRange && isDarkTheme -> Color.Black
            isStart || isEnd -> MaterialTheme.colorScheme.onBackground
            else -> MaterialTheme.colorScheme.onBackground
        }

        TextButton(
            onClick = {
                if (!isFuture && isCurrentMonth) {
                    onDayClick(date)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .then(todayBorder),
            enabled = enabled,
            colors = ButtonDefaults.textButtonColors(contentColor = contentColor)
        ) {
            Text(
                text = date.dayOfMonth.toString(),
                color = when {
                    !isCurrentMonth -> Color.LightGray
                    isFuture -> Color.Gray
                    isInRange && isDarkTheme -> Color.Black
                    isStart || isEnd -> MaterialTheme.colorScheme.onBackground
                    else -> MaterialTheme.colorScheme.onBackground
                },
                fontSize = 16.sp
            )
        }
    }
}

/**
 * Builds a new formatter from the pattern on each call, using the default locale for month names.
 * For example, "yyyy-MM-dd" gives the four-digit year with two-digit month and day used for the
 * search, and "dd-MMM-yyyy" gives the short month name used in analytics. A malformed pattern
 * makes ofPattern throw IllegalArgumentException.
 */
fun LocalDate.formatDate(formatNeeded: String): String =
    format(DateTimeFormatter.ofPattern(formatNeeded))

/**
 * Draws one month as a weekday header followed by rows of whole weeks. Whether a day is the start,
 * the end or inside the range is derived from the dates passed in, so a selection change in the
 * parent repaints every visible page.
 */
@Composable
fun CalendarMonthView(
    yearMonth: YearMonth,
    startDate: LocalDate?,
    endDate: LocalDate?,
    isDarkTheme: Boolean,
    onDayClick: (LocalDate) -> Unit
) {
    // Remembered once, so the future and today checks use the day the view was first composed.
    val today = remember { LocalDate.now() }

    // Recomputed only when the page's month changes.
    val monthData = remember(yearMonth) {
        val firstDayOfMonth = yearMonth.atDay(1)
        val lastDayOfMonth = yearMonth.atEndOfMonth()
        // DayOfWeek ordinals run from Monday = 0 to Sunday = 6, matching the Monday-first order of
        // the header row below.
        val firstDayOfWeekIndex = firstDayOfMonth.dayOfWeek.ordinal
        // Ceiling of (leading blanks + days) / 7. A 31-day month starting on Sunday gives (6 + 31
        // + 6) / 7 = 6 weeks. A 28-day month starting on Monday gives (0 + 28 + 6) / 7 = 4 weeks.
        val totalWeeks = (firstDayOfWeekIndex + lastDayOfMonth.dayOfMonth + 6) / 7
        MonthData(firstDayOfMonth, lastDayOfMonth, firstDayOfWeekIndex, totalWeeks)
    }

    // The full grid of dates, always a multiple of seven long, cached per month.
    val daysToDisplay = remember(yearMonth) { buildDaysToDisplay(yearMonth, monthData) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(7f / 6f)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Headers start on Monday and use the short weekday names of the default locale.
            DayOfWeek.entries.forEach { day ->
                Text(
                    text = day.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }

        Divider(color = DividerColor, thickness = 1.dp)

        // Each chunk of seven dates becomes one week row, matching the Monday-first offset used to
        // build the list.
        daysToDisplay.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                week.forEach { date ->
                    val isFuture = date.isAfter(today)
                    // Comparing only the Month is enough here, because the padding days always
                    // come from the previous or next month, which never has the same Month value.
                    val isCurrentMonth = date.month == yearMonth.month
                    // The range test is inclusive at both ends and needs both dates, so with only
                    // a start chosen no day counts as in range.
                    val (isStart, isEnd, isInRange) = remember(startDate, endDate) {
                        Triple(
                            date == startDate,
                            date == endDate,
                            startDate != null && endDate != null &&
                                    !date.isBefore(startDate) && !date.isAfter(endDate)
                        )
                    }

                    DayCell(
                        date = date,
                        isCurrentMonth = isCurrentMonth,
                        isStart = isStart,
                        isEnd = isEnd,
                        isInRange = isInRange,
                        isFuture = isFuture,
                        isToday = date == today,
                        isDarkTheme = isDarkTheme,
                        onDayClick = onDayClick
                    )
                }
            }
        }
    }
}

// Fills whole weeks: trailing days of the previous month, the month itself, then leading days of the next month
private fun buildDaysToDisplay(yearMonth: YearMonth, monthData: MonthData): List<LocalDate> {
    // Needed to count back from the previous month's last day for the leading cells.
    val prevMonth = yearMonth.minusMonths(1)
    val prevMonthDays = prevMonth.atEndOfMonth().dayOfMonth
    val nextMonth = yearMonth.plusMonths(1)

    val days = mutableListOf<LocalDate>()
    // totalWeeks is rounded up, so the last row is filled out with days of the next month.
    val totalCells = monthData.totalWeeks * 7
    var currentDay = 1
    for (cellIndex in 0 until totalCells) {
        val date = if (cellIndex < monthData.firstDayOfWeekIndex) {
            // With a two-cell offset and a 30-day previous month, cell 0 gets 30 - (2 - 0 - 1) =
            // 29 and cell 1 gets 30.
            prevMonth.atDay(prevMonthDays - (monthData.firstDayOfWeekIndex - cellIndex - 1))
        } else {
            val day = if (currentDay > (monthData.lastDayOfMonth?.dayOfMonth ?: 0)) {
                // For a 30-day month with a two-cell offset, there are (2 + 30 + 6) / 7 = 5 weeks,
                // or 35 cells. Cells 2 to 31 hold days 1 to 30, and cells 32 to 34 reach
                // currentDay 31 to 33, which map to days 1 to 3 of the next month.
                nextMonth.atDay(currentDay - (monthData.lastDayOfMonth?.dayOfMonth ?: 0))
            } else {
                yearMonth.atDay(currentDay)
            }
            currentDay++
            day
        }
        days.add(date)
    }
    return days
}

/**
 * Year Y with monthValue m gives Y * 12 + m - 1, so consecutive months differ by exactly 1,
 * December to January included. That lets the pager treat page offsets as month offsets.
 */
private fun monthIndex(month: YearMonth): Int = month.year * 12 + (month.monthValue - 1)

/**
 * Inverse of monthIndex for non-negative indices. Y * 12 + 11 gives year Y, month 12, and adding 1
 * gives year Y + 1, month 1.
 */
internal fun indexToMonth(index: Int): YearMonth = YearMonth.of(index / 12, index % 12 + 1)

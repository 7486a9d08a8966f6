/*
 * Shows a magazine's issues filtered to a date range, and lets the reader choose a new range in a
 * bottom sheet. The issues passed in fill a state list at first. Tapping the range header opens
 * the sheet, and its chosen dates update the ISO and display strings, then start a search on the
 * screen's view model. Each search state that arrives is logged as success, no result or failure,
 * and then either replaces the list or raises an error dialog that hides the list until it is
 * dismissed. The ISO strings feed both the search and the list's next-page requests, so both
 * follow the last chosen range.
 */
package com.talvarex.evrorex.compose.presentation.calender

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.talvarex.evrorex.AppConstants
import com.talvarex.evrorex.compose.components.HindHeadingText
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.presentation.components.CustomHorizontalDateRangePicker
import com.talvarex.evrorex.compose.presentation.components.formatDate
import com.talvarex.evrorex.magazineLogoToolbar
import com.talvarex.evrorex.models.IssueSearchResponse
import app.database.MagazineDatabase
import kotlinx.coroutines.launch
import theme.AppTheme
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerIssueScreen(
    navHostController: NavHostController,
    magazineId: Int,
    magazineName: String?,
    startLocalDate: LocalDate,
    endLocalDate: LocalDate,
    millis: Long,
    list: ArrayList<IssueSearchResponse.EdtDetail>?,
    viewModel: IssueSearchViewModel = viewModel()
) {
    // Collecting the view model's state flow makes every new search state recompose the screen and
    // restart the effect keyed on it below.
    val uiState by viewModel.state.collectAsState()
    var showDatePickerSheet by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val dbHelper = MagazineDatabase(context)
    var showErrorDialog by remember { mutableStateOf(false) }
    // These four strings are remembered, so the parameters only set their first values; later
    // changes come only from the sheet's callback. The ISO pair is sent to the view model and the
    // display pair is shown in the header.
    var startIso by remember { mutableStateOf(startLocalDate.formatDate("yyyy-MM-dd")) }
    var startDisplay by remember { mutableStateOf(startLocalDate.formatDate("MMMM dd, yyyy")) }
    var endIso by remember { mutableStateOf(endLocalDate.formatDate("yyyy-MM-dd")) }
    var endDisplay by remember { mutableStateOf(endLocalDate.formatDate("MMMM dd, yyyy")) }
    // A snapshot list, so adding or clearing items recomposes the list composable that receives
    // it; remember keeps it across recompositions.
    val filterList = remember { mutableStateListOf<IssueSearchResponse.EdtDetail>() }

    // Fill list from argument
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition; a null argument
        // leaves the list empty until a search succeeds.
        list?.let { filterList.addAll(it) }
    }

    // Handle API state changes
    LaunchedEffect(uiState) {
        // Loading and null change nothing, so the list and the dialog keep their last values while
        // a search runs or before any search.
        when (uiState) {
            is IssueSearchState.Loading -> {}

            is IssueSearchState.Success -> {
                // The explicit cast is needed because a delegated property like uiState cannot be
                // smart-cast by the when branch.
                val requestSuccess = (uiState as IssueSearchState.Success).data
                if (requestSuccess?.edt_details != null) {
                    // An empty result counts as "no result", not as a failure: it is logged as
                    // such and opens the dialog, but filterList is not touched, so the earlier
                    // issues come back once the dialog is dismissed.
                    if (requestSuccess.edt_details.isEmpty()) {
                        com.talvarex.evrorex.utils.pushCleverTapEvent(context, hashMapOf(
                            "Engagement" to "${magazineName?: ""} : Issue_Search_NoResult",
                            "Page" to "Issue Calendar Selection Page"
                        ))
                        com.talvarex.evrorex.utils.sendDHEvent(
                            context = context,
                            eventName = "Issue_Search_NoResult",
                            userDetails = dbHelper.userDetails,
                            section = com.talvarex.evrorex.utils.currentSection,
                            referral = AppConstants.sourceScreen,
                            dynamic_params = hashMapOf(
                                "engagement" to "Issue_Search_NoResult",
                                "magazine_name" to (magazineName?: ""),
                                "page" to "Issue Calendar Selection Page",
                                "landing_page" to "Adjust Dates Page"
                            ),
                            ga = true
                        )
                        showErrorDialog = true
                    } else {
                        com.talvarex.evrorex.utils.pushCleverTapEvent(context, hashMapOf(
                            "Engagement" to "${magazineName?: ""} : Issue_Search_Success",
                            "Page" to "Issue Calendar Selection Page"
                        ))
                        com.talvarex.evrorex.utils.sendDHEvent(
                            context = context,
                            eventName = "Issue_Search_Success",
                            userDetails = dbHelper.userDetails,
                            section = com.talvarex.evrorex.utils.currentSection,
                            referral = AppConstants.sourceScreen,
                            dynamic_params = hashMapOf(
                                "engagement" to "Issue_Search_Success",
                                "magazine_name" to (magazineName?: ""),
                                "page" to "Issue Calendar Selection Page",
                                "landing_page" to "List All Issues: Date filter"
                            ),
                            ga = true
                        )
                        // Clearing before adding replaces the shown issues with the new range's
                        // results instead of adding them after the old ones.
                        filterList.clear()
                        filterList.addAll(requestSuccess.edt_details)
                    }
                } else {
                    // A Success whose data or edt_details is null is treated like a failure; its
                    // error text, or an empty string, is added to the event.
                    com.talvarex.evrorex.utils.pushCleverTapEvent(context, hashMapOf(
                        "Engagement" to "${magazineName?: ""} : Issue_Search_Failed",
                        "Page" to "Issue Calendar Selection Page"
                    ))
                    com.talvarex.evrorex.utils.sendDHEvent(
                        context = context,
                        eventName = "Issue_Search_Failed",
                        userDetails = dbHelper.userDetails,
                        section = com.talvarex.evrorex.utils.currentSection,
                        referral = AppConstants.sourceScreen,
                        dynamic_params = hashMapOf(
                            "engagement" to "Issue_Search_Failed",
                            "magazine_name" to (magazineName?: ""),
                            "page" to "Issue Calendar Selection Page",
                            "landing_page" to "List All Issues: Date filter",
                            "error" to ((uiState as IssueSearchState.Success).data?.error ?: "")
                        ),
                        ga = true
                    )
                    showErrorDialog = true
                }
            }

            is IssueSearchState.Error -> {
                // A failed request sends the same event names as the null-details case above, but
                // the error comes from the state's message.
                com.talvarex.evrorex.utils.pushCleverTapEvent(context, hashMapOf(
                    "Engagement" to "${magazineName?: ""} : Issue_Search_Failed",
                    "Page" to "Issue Calendar Selection Page"
                ))
                com.talvarex.evrorex.utils.sendDHEvent(
                    context = context,
                    eventName = "Issue_Search_Failed",
                    userDetails = dbHelper.userDetails,
                    section = com.talvarex.evrorex.utils.currentSection,
                    referral = AppConstants.sourceScreen,
                    dynamic_params = hashMapOf(
                        "engagement" to "Issue_Search_Failed",
                        "magazine_name" to (magazineName?: ""),
                        "page" to "Issue Calendar Selection Page",
                        "landing_page" to "List All Issues: Date filter",
                        "error" to (uiState as IssueSearchState.Error).message
                    ),
                    ga = true
                )
                showErrorDialog = true
            }

            null -> {}
        }
    }

    // UI Layout
    AppTheme {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The toolbar gets a fixed share of the column's height: on a 1000 dp tall column
                // that is 73 dp.
                Box(modifier = Modifier.fillMaxHeight(0.073f)) {
                    magazineLogoToolbar(
                        magazineName ?: "",
                        magazineId.toString(),
                        Modifier.padding(start = 8.dp, top = 4.dp, end = 16.dp)
                    )
                }
                // A 1 dp light gray line separating the toolbar from the content.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.LightGray))
                HindText(
                    text = "FILTERED ISSUES",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                // The header shows the current display range, and tapping it is the only way the
                // date sheet is opened.
                HindHeadingText(
                    text = "$startDisplay - $endDisplay",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .clickable { showDatePickerSheet = true },
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center
                )
                SpacerH10()

                // The list leaves composition while the error dialog is up; dismissing the dialog
                // brings it back with whatever filterList still holds.
                if (!showErrorDialog) {
                    // The list is given the range shown in the header, and its next pages are of that range
                    CustomHorizontalDateRangePicker(
                        filterList,
                        startIso ?: "",
                        endIso ?: "",
                        magazineName,
                        magazineId,
                        { _ ->
                            viewModel.loadNextPage(
                                magazineId,
                                startIso ?: "",
                                endIso ?: ""
                            )
                        })
                }
            }
        }

        // Both the button and a dismissal outside the dialog only clear the flag; no new search
        // starts, so a new range has to be chosen from the header.
        if (showErrorDialog) {
            AlertDialog(
                onDismissRequest = { showErrorDialog = false },
                confirmButton = {
                    TextButton(onClick = { showErrorDialog = false }) {
                        Text(text = "OK")
                    }
                },
                text = { Text(text = "No issues could be loaded for the selected dates.") }
            )
        }

        if (showDatePickerSheet) {
            // Because this sits inside the if, a new sheet state and scope are created each time
            // the sheet is opened, and they are dropped when it closes.
            val sheetState = rememberModalBottomSheetState()
            val scope = rememberCoroutineScope()

            // Open modal when millis change
            LaunchedEffect(millis) {
                // show() is a suspending call, so it is started in a coroutine. The effect runs
                // when the sheet enters composition and again if millis changes while it is open.
                scope.launch { sheetState.show() }
                println("DatePicker : composeView mills: $millis")
            }

            // The sheet is given the dates this screen received as parameters, not the range
            // chosen last.
            CustomHorizontalDateRangePicker(
                sheetState,
                magazineId,
                magazineName,
                true,
                startLocalDate,
                endLocalDate,
                // The sheet searches apart from the list: the list's last result would close it at once.
                viewModel = remember { IssueSearchViewModel() }
            ) { start, end, _ ->
                showDatePickerSheet = false
                // A closed or cancelled sheet reports no dates: the range shown and its issues stay.
                if (start == null || end == null) return@CustomHorizontalDateRangePicker
                // These assignments happen before the search call, so the search, the header and
                // the list's later page requests all use the same newly chosen range.
                startIso = start?.let { it.formatDate("yyyy-MM-dd") } ?: ""
                startDisplay = start?.let { it.formatDate("MMMM dd, yyyy") } ?: ""
                endIso = end?.let { it.formatDate("yyyy-MM-dd") } ?: ""
                endDisplay = end?.let { it.formatDate("MMMM dd, yyyy") } ?: ""
                // This search, like the list's next pages, uses the dates just chosen in the sheet.
                viewModel.searchIssues(magazineId, startIso ?: "", endIso ?: "")
            }
        }
    }
}

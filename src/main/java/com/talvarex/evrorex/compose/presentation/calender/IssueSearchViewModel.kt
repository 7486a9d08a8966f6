/*
 * Loads issue search results page by page and publishes them as IssueSearchState values on a
 * StateFlow. searchIssues starts over at page zero, and loadNextPage requests the page held in
 * currentPage. Items from each page join one accumulated list, which is republished whole. The
 * paging fields are shared by both entry points and the launched request, whose Job is kept so
 * that a new search can cancel it.
 */
package com.talvarex.evrorex.compose.presentation.calender

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.IssueSearchResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class IssueSearchViewModel : BaseViewModel() {

    /**
     * Null means nothing to show; each request clears it before deciding whether to emit Loading.
     */
    private val _state = MutableStateFlow<IssueSearchState?>(null)
    val state: StateFlow<IssueSearchState?> = _state

    private var currentPage = 0
    private var totalPages = 1
    private var isLoading = false
    private var isEndReached = false
    private var issues = mutableListOf<IssueSearchResponse.EdtDetail>()
    private var fetchJob: Job? = null

    fun searchIssues(mid: Int, startDate: String, endDate: String) {
        // A new search resets paging and drops earlier results. totalPages keeps the last
        // response's value. A request still running for the earlier search is cancelled.
        fetchJob?.cancel()
        currentPage = 0
        isEndReached = false
        issues.clear()
        fetchIssues(mid, currentPage, startDate, endDate, false)
    }

    fun loadNextPage(mid: Int, startDate: String, endDate: String) {
        // Skipped while a request is running or after an empty page has ended paging, so repeated
        // calls do not request the same page twice.
        if (!isLoading && !isEndReached) fetchIssues(mid, currentPage, startDate, endDate, true)
    }

    private fun fetchIssues(mid: Int, page: Int, startDate: String, endDate: String, isNextPage: Boolean) {
        fetchJob = viewModelScope.launch {
            _state.value = null
            // The request is sent either way; this only decides whether Loading shows. For
            // example, with nbPages 3 after three pages, currentPage is 3, so the state stays null
            // while the next request runs.
            if (!isEndReached && currentPage < totalPages) {
                _state.value = IssueSearchState.Loading
            }
            isLoading = true
            val result = repository.searchIssues(mid, page, startDate, endDate)
            // The repository turns a cancellation into an error result, so a request replaced by a
            // newer search stops here and publishes nothing.
            ensureActive()
            when (result) {
                is UiState.Success -> {
                    (result.data as IssueSearchResponse?)?.let { response ->
                        totalPages = response.nbPages ?: 1
                        val data = response.edt_details
                        // An empty list ends paging and republishes the accumulated results
                        // without advancing currentPage. A null list instead counts as a page with
                        // no items and still advances it.
                        if(data != null && data.isEmpty()) {
                            isEndReached = true
                            _state.value = IssueSearchState.Success(IssueSearchResponse(issues, response.hitsPerPage, response.mag_iss_ver, response.nbHits, response.nbPages, response.page, response.error))
                        } else {
                            if (isNextPage) {
                                issues.addAll(data ?: ArrayList())
                            } else {
                                issues = (data ?: ArrayList()).toMutableList()
                            }
                            _state.value = IssueSearchState.Success(IssueSearchResponse(issues, response.hitsPerPage, response.mag_iss_ver, response.nbHits, response.nbPages, response.page, response.error))
                            currentPage++
                        }
                    } ?: run {
                        _state.value = IssueSearchState.Error("Empty response")
                    }
                }
                is UiState.Error -> _state.value = IssueSearchState.Error(result.error ?: "")
                else -> {}
            }

            isLoading = false
        }
    }
}

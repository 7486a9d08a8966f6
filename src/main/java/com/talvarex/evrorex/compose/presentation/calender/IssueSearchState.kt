/*
 * Models a search request's outcome: loading, a possibly null response, or an error message.
 */
package com.talvarex.evrorex.compose.presentation.calender

import com.talvarex.evrorex.models.IssueSearchResponse

sealed class IssueSearchState {
    object Loading : IssueSearchState()
    data class Success(val data: IssueSearchResponse?) : IssueSearchState()
    data class Error(val message: String) : IssueSearchState()
}

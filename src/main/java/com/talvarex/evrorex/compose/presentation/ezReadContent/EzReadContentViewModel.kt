/*
 * Loads the topic articles for one issue id through the inherited `repository` and publishes the
 * response in `state`, which the screen collects. Each call starts a new coroutine in
 * `viewModelScope`, so it is cancelled when the view model is cleared.
 */
package com.talvarex.evrorex.compose.presentation.ezReadContent

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.data.remote.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EzReadContentViewModel : BaseViewModel() {

    private val _state = MutableStateFlow(EzReadContentState())
    val state: StateFlow<EzReadContentState> = _state

    fun loadArticles(data: EzReadContentDataModel) {
        viewModelScope.launch {
            // Loading is set before the request starts. Every branch of the callback calls
            // `reset()`, so whatever the result is, the loading state ends.
            setLoading()
            repository.getArticlesByTopic(data.issueId) { result ->
                when (result) {
                    is UiState.Success -> {
                        val response = result.data
                        _state.update {
                            it.copy(
                                list = response as com.talvarex.evrorex.models.GetEzReadArticlesTopicResponse?
                            )
                        }
                        reset()
                    }

                    is UiState.Error -> {
                        reset()
                    }

                    else -> {
                        reset()
                    }
                }
            }
        }
    }
}

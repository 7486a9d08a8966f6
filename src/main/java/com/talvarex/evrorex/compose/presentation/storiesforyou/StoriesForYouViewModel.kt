/*
 * Loads stories when the ViewModel is created and publishes them through a StateFlow of
 * StoriesForYouViewState. loadStories builds a filter form from the session store and prefs, then
 * calls repository.getUserArticlesByFilter. On success it tags each article by position and
 * publishes the list. An empty result triggers another request without the category filter. The
 * track methods send fixed analytics events through eventTracker.
 */
package com.talvarex.evrorex.compose.presentation.storiesforyou

import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.GetDetailedArticles
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StoriesForYouViewModel : BaseViewModel() {
    /**
     * Only this class writes the state; state exposes it read-only.
     */
    private val mutableState = MutableStateFlow(StoriesForYouViewState())
    val state: StateFlow<StoriesForYouViewState>
        get() = mutableState

    init {
        loadStories()
        println("regionallangList -> ${repository.prefs.getStringOrEmpty("stories_lang")}" )
    }

    data class StoriesForYouViewState(
        val list: ArrayList<Articles>? = null,
        val progress: Boolean = false,
        val categoryList: List<*>? = null
    )

    /**
     * When showRecommendedData is true, catID is sent blank instead of the saved Set_Category
     * values.
     */
    private fun loadStories(showRecommendedData:Boolean = false, retry: Int = 0) {
        /**
         * Calls with retry 0, 1 and 2 make a request. The call with retry 3 only clears progress,
         * so an empty feed never leaves the spinner on.
         */
        if (retry>2){
            mutableState.update {
                it.copy(progress = false )
            }
            return
        }
        /**
         * Each attempt launches its own coroutine and sets progress first, so progress stays on
         * across chained retries.
         */
        viewModelScope.launch {
            mutableState.update {
                it.copy(progress = true )
            }
            val form : HashMap<String, String> = hashMapOf(
                "storeID" to repository.sessionStore.getUserDetails().getStoreID(),
                "age_rating" to repository.sessionStore.getUserDetails().ageRating,
                "vr" to "8.70.0_test","page" to "0",
                "catID"  to if (!showRecommendedData) repository.prefs.getStringSet("Set_Category", emptySet<String>()).joinToString(",") else "",
                "lang" to repository.prefs.getStringSet("Set_Language", emptySet<String>()).joinToString(",")
            )
            val respons = repository.getUserArticlesByFilter(form)
            when(val result = respons){
                is UiState.Success ->  {

                    // Null data or a null list counts as empty and goes to the retry branch.
                    val articleList = (result.data as GetDetailedArticles?)?.getmArticlesList()
                    if (articleList?.isNotEmpty() == true) {
                        mutableState.update {
                            it.copy(list = markItemTypes(articleList),progress = false,categoryList = repository.sessionStore.getArticleConfig("1"))
                        }
                    } else{
                        // Retries without category filtering, counting toward the retry limit.
                        loadStories(true,retry + 1)
                    }
                }
                is UiState.Error -> {
                    // Errors are not retried; they only clear progress.
                    println("Error : ${result.error}")
                    mutableState.update {
                        it.copy(progress = false)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Mutates the given articles in place and returns the same list, or null for null. Every item
     * gets storyType 2. For indices 0 to 6 it assigns: 0→51, 1→52, 2, 3 and 4→53 with showDivider
     * set only on 4, 5→51, 6→52.
     */
    private fun markItemTypes(list: ArrayList<Articles>?) : ArrayList<Articles>? {
        list?.let {
            for (i in list.indices) {
                when (i % 5) {
                    0 -> {
                        list[i].item_type = 51
                        list[i].storyType = 2
                    }
                    1 -> {
                        list[i].item_type = 52
                        list[i].storyType = 2
                    }
                    else -> {
                        list[i].item_type = 53
                        list[i].storyType = 2
                        // Indices 0 and 1 of each group keep whatever showDivider they already
                        // had.
                        list[i].showDivider = (i % 5) == 4  // true only for every 5th item
                    }
                }
            }
        }
        return list
    }

    /**
     * Sends a fixed set of properties for a story tap; the call runs in viewModelScope.
     */
    fun trackStoryClick() {
        viewModelScope.launch {

            val eventProperties = HashMap<String, String?>()
            eventProperties["Engagement"] = "HP - Stories For You - Stories Clicked"
            eventProperties["Page"] = "Home Page"
            eventProperties["Landing Page"] = "Stories Reader Page"
            eventTracker.trackEvent(eventProperties)

        }
    }

    /**
     * Sends the same kind of event for the view-all tap, with a different landing page.
     */
    fun trackViewAll() {
        viewModelScope.launch {
            val eventProperties = HashMap<String, String?>()
            eventProperties["Engagement"] = "HP - Stories For You - View All"
            eventProperties["Page"] = "Home Page"
            eventProperties["Landing Page"] = "Stories Page"
            eventTracker.trackEvent(eventProperties)
        }
    }


}

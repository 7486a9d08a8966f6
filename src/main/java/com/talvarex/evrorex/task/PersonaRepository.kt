/*
 * Builds one home section for a persona by chaining two network requests: first the persona's
 * magazines, then its articles. loadPersonaMagazines starts the article request only inside the
 * magazine request's success callback, so the two run in sequence, and it merges both lists into a
 * single HomeSection for the caller. Each fetch helper builds the same query map from the user
 * details and the stored language, runs the blocking call on the IO dispatcher, and switches to
 * the main thread before invoking a callback. Failures go to logApiFailure and onFailure;
 * loadPersonaMagazines supplies no onFailure, so a failed step never calls finalCallback.
 */
package com.talvarex.evrorex.task

import android.content.Context
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.HomeSection
import com.talvarex.evrorex.models.MagData
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.EventTracker
import com.talvarex.evrorex.utils.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

object PersonaRepository {

    /**
     * Being a fun interface, it lets callers pass a lambda; onResult is invoked on the main
     * thread.
     */
    fun interface SectionsCallback {
        fun onResult(sections: ArrayList<HomeSection>)
    }

    fun loadPersonaMagazines(
        context: Context,
        userDetails: UserDetails,
        personaName: String,
        finalCallback: SectionsCallback
    ) {
        // finalCallback is called once, and only when both requests succeed, with a one-element
        // list whose section holds the magazines and then the articles.
        fetchMagazinesByCategory(
            context = context,
            userDetails = userDetails,
            personaName = personaName,
            onSuccess = { personasHits ->
                val personasHitsList = ArrayList(personasHits)
                // Once the magazines are loaded, fetch the persona's articles and combine both into one section
                fetchArticlesByPersona(
                    context = context,
                    userDetails = userDetails,
                    personaName = personaName,
                    onSuccess = { articles ->
                        val articlesList = ArrayList(articles)
                        finalCallback.onResult(
                            arrayListOf(
                                HomeSection(
                                    personaName,
                                    "",
                                    202,
                                    ArrayList(personasHitsList),
                                    ArrayList(articlesList)
                                )
                            )
                        )
                    }
                )
            }
        )
    }

    private fun fetchMagazinesByCategory(
        context: Context,
        userDetails: UserDetails,
        personaName: String,
        onSuccess: (List<MagData>) -> Unit,
        onFailure: (String) -> Unit = { }
    ) {
        // call.execute() blocks, so it runs on the IO dispatcher here; every callback below is
        // invoked on Main.
        CoroutineScope(Dispatchers.IO).launch {
            // When nothing is stored, this default equals the "mag_lang='All'" value that the
            // check below treats as meaning no language filter.
            val userPreferencesLAng = UserPrefs.getInstance(context).getStringWithDefault(
                "store_language", "mag_lang='All'"
            )
            val apiService = ApiServiceFactory.maglistsV1Service()
            // A null store ID falls back to "1" and a null age rating to "8"; the page is fixed at
            // "0", so only the first page is requested.
            val map = hashMapOf(
                "storeID" to (userDetails.getStoreID() ?: "1"),
                "personaCat" to personaName,
                "page" to "0",
                "age_rating" to (userDetails.ageRating ?: "8"),
                "os" to "android"
            )

            // A stored value of "en%2Cfr" is sent as lang "en,fr". An empty value, "All" or
            // "mag_lang='all'" (case ignored) adds no lang key.
            if (!userPreferencesLAng.isNullOrEmpty() &&
                !userPreferencesLAng.equals("mag_lang='All'", ignoreCase = true) &&
                !userPreferencesLAng.equals("All", ignoreCase = true)
            ) {
                map["lang"] = userPreferencesLAng.replace("%2C", ",")
            }

            val call =
                apiService.getMagazinesBasedOnCategory(map)
            try {
                val response = call.execute()
                // body() is checked for null before the !! below; a null hits list is passed on as
                // an empty list.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    withContext(Dispatchers.Main) {
                        onSuccess(body!!.getHits() ?: emptyList())
                    }
                } else {
                    // The HTTP status is logged here; the exception path below uses the default of
                    // -1 instead.
                    logApiFailure(call, Exception("getMagazinesBasedOnCategory API failed"), response.code())
                    withContext(Dispatchers.Main) {
                        onFailure("Error: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                logApiFailure(call, e)
                withContext(Dispatchers.Main) {
                    onFailure(e.message ?: "Unknown error")
                }
            }
        }
    }

    /**
     * Builds the same query as the magazine request except for the "os" key, then delivers the
     * response's Articles list, with null treated as empty.
     */
    private fun fetchArticlesByPersona(
        context: Context,
        userDetails: UserDetails,
        personaName: String,
        onSuccess: (List<Articles>) -> Unit,
        onFailure: (String) -> Unit = { }
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val apiService = ApiServiceFactory.maglistsV1Service()
            val userPreferencesLAng = UserPrefs.getInstance(context).getStringWithDefault(
                "store_language", "mag_lang='All'"
            )
            val map = hashMapOf(
                "storeID" to (userDetails.getStoreID() ?: "1"),
                "personaCat" to personaName,
                "page" to "0",
                "age_rating" to (userDetails.ageRating ?: "8")
            )

            if (!userPreferencesLAng.isNullOrEmpty() &&
                !userPreferencesLAng.equals("mag_lang='All'", ignoreCase = true) &&
                !userPreferencesLAng.equals("All", ignoreCase = true)
            ) {
                map["lang"] = userPreferencesLAng.replace("%2C", ",")
            }

            val call = apiService.getUserArticlesbyFilter(map)
            try {
                val response = call.execute()
                if (response.isSuccessful && response.body() != null) {
                    val articlesResponse = response.body()
                    withContext(Dispatchers.Main) {
                        onSuccess(articlesResponse!!.Articles ?: emptyList())
                    }
                } else {
                    logApiFailure(call, Exception("getUserArticlesbyFilter API failed"), response.code())
                    withContext(Dispatchers.Main) {
                        onFailure("Error: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                logApiFailure(call, e)
                withContext(Dispatchers.Main) {
                    onFailure(e.message ?: "Unknown error")
                }
            }
        }
    }


    /**
     * Sends the error, the status as text (-1 when there was no HTTP response) and the request URL
     * to EventTracker.
     */
    private fun logApiFailure(call: Call<*>, e: Exception, errorCode: Int = -1) {
        val errorCodeStr = errorCode.toString()
        var requestUrl = ""
        // If reading the URL throws, the error is still tracked and the URL is left empty.
        try {
            requestUrl = call.request().url.toString()
        } catch (ex: Exception) {
        }
        EventTracker().trackError(e, errorCodeStr, requestUrl)
    }
}

/*
 * Keeps the store-picker screen state in one StateFlow of LocationState, filled at construction by
 * fetching locations from the repository and marking the one whose ID matches the stored user
 * store ID. onStoreSelected writes the chosen store ID and country code to the session store,
 * reports the change, then sets the "news" preference from a cached news-stores JSON, or refetches
 * the locations when that cache is empty. onLocationChanged only sends an engagement event. Every
 * state change goes through update, so each copy starts from the latest value.
 */
package com.talvarex.evrorex.compose.presentation.location

import android.content.ContentValues
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.data.remote.UiState
import com.talvarex.evrorex.models.Stores
import com.talvarex.evrorex.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class LocationViewModel : BaseViewModel() {

    /**
     * Defaults mean nothing is loading, there is no message, no list and no selection.
     */
    data class LocationState(
        val progress: Boolean = false,
        val snack: String? = null,
        val locationList: List<Stores>? = null,
        val isSelectedStores: Stores? = null
    )

    private val _uiState = MutableStateFlow(LocationState())
    val uiState: StateFlow<LocationState> = _uiState

    init {
        loadStores()
    }

    private fun loadStores() {
        viewModelScope.launch {
            // Fetch locations list
            repository.getLocation { result ->
                _uiState.update { it.copy(progress = true) }
                setLoading()
                when (result) {
                    is com.talvarex.evrorex.data.remote.UiState.Success -> {
                        // A null data value leaves locationList null and skips the selection loop
                        // below.
                        val locations = result.data as List<Stores>?
                        _uiState.update { it.copy(progress = false, locationList = locations) }
                        // Check selected store
                        locations?.forEach { store ->
                            if (store.store_id.equals(repository.sessionStore.getUserDetails().storeID)) {
                                // Each match overwrites the selection, so if several stores share
                                // the stored ID, the last one in the list wins.
                                _uiState.update { it.copy(isSelectedStores = store) }
                            }
                        }
                    }
                    is com.talvarex.evrorex.data.remote.UiState.Error -> {
                        // Only the progress flag and the message change; any previously loaded
                        // list and selection stay in the state.
                        _uiState.update { it.copy(progress = false, snack = result.error) }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun saveStore(storeId: String?, storeCountryCode: String?) {
        viewModelScope.launch {
            val values = android.content.ContentValues()
            values.put("store_id", storeId)
            values.put("country_code", storeCountryCode)
            repository.sessionStore.saveUserDetails(values)
            val attr = HashMap<String, String>()
            attr["New Store Name"] = storeId ?: ""
            attr["New Store ID"] = storeCountryCode ?: ""
            com.talvarex.evrorex.utils.AppUtils.trackStoreChanged(repository.context, attr)
            _uiState.update { it.copy(snack = "Location updated successfully") }
        }
    }

    fun onStoreSelected(storeId: String?, storeCountryCode: String?) {
        viewModelScope.launch {
            // Input is rejected only when both values are null or empty; for example, storeId ""
            // with country code "GB" is still saved.
            if (storeId.isNullOrEmpty()) {
                if (storeCountryCode.isNullOrEmpty()) {
                    _uiState.update { it.copy(snack = "Something went wrong") }
                } else {
                    saveStore(storeId, storeCountryCode)
                    updateNewsFlags(storeId)
                }
            } else {
                saveStore(storeId, storeCountryCode)
                updateNewsFlags(storeId)
            }
        }
    }

    // Sets the "news" flag depending on whether the store is listed in the cached news countries;
    // reloads the stores when nothing is cached
    private fun updateNewsFlags(storeId: String?) {
        viewModelScope.launch {
            val countryResp = repository.prefs.getStringOrEmpty("getnewscountries")!!
            if (countryResp.isNotEmpty()) {
                val newsCountries = JSONObject(countryResp)
                val array = newsCountries.getJSONArray("stores")
                // Only the first object in the "stores" array is read, and its keys are the store
                // IDs.
                val jSON_Items = array.get(0) as JSONObject
                val keyset = jSON_Items.keys()
                while (keyset.hasNext()) {
                    val key = keyset.next()
                    // The comparison is case-sensitive. With keys A and B and storeId "B", "news"
                    // is written 0 for A, then 1 for B, and the loop stops; an object with no keys
                    // never writes "news".
                    if (storeId.equals(key, ignoreCase = false)) {
                        repository.prefs.putInt("news", 1)
                        break
                    } else {
                        repository.prefs.putInt("news", 0)
                    }
                }
                // These two writes happen whether or not a key matched.
                repository.prefs.putInt("store", 1)
                repository.prefs.putLong("home_banner_update_time", 0L)
            } else {
                // With no cached JSON the "news" flag is left as it was, and the stores are
                // refetched.
                loadStores()
            }
        }
    }

    fun onLocationChanged() {
        // Runs on the main dispatcher.
        viewModelScope.launch(Dispatchers.Main) {
            val attr = HashMap<String, String>()
            attr["Engagement"] = "SP - Country Change"
            attr["Page"] = "Settings Page"
            attr["Landing Page"] = "Country Page"
            AppUtils.trackEngagement(repository.context, attr)
        }
    }
}
